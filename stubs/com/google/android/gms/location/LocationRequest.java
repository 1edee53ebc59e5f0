package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' fused location client (not served here; see README), handing on to the framework's LocationManager:
 * the update interval (c), the fastest interval (f) and the priority (d).
 */
public final class LocationRequest {
    public long interval = 3600000L;
    public long f = 600000L;
    public int d = 102;

    public LocationRequest c(long interval) {
        this.interval = interval;
        return this;
    }
}
