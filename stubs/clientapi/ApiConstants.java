package clientapi;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: a client's settings (the defaults).
 */
public final class ApiConstants {
    public static final ApiConstants DEFAULTS = new ApiConstants();
}
