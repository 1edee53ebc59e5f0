package clientapi;

/**
 * Stand-in for Google Play services' fused location client (not served here; see README), handing on to the framework's LocationManager: an API that a client talks to.
 */
public final class ApiSpec {
    public final String name;

    public ApiSpec(String name) {
        this.name = name;
    }
}
