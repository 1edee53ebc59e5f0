package clientapi;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: an API that a client talks to.
 */
public final class ApiSpec {
    public final String name;

    public ApiSpec(String name) {
        this.name = name;
    }
}
