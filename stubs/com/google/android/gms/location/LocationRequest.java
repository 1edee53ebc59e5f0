package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager:
 * the update interval, the fastest interval and the priority.
 */
public final class LocationRequest {
    public long interval = 3600000L;
    public long fastestInterval = 600000L;
    public int priority = 102;

    /**
     * Negative intervals are accepted here; Play services rejects them.
     */
    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
