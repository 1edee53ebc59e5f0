package clientapi;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: a client's options (the location API takes none).
 */
public final class ClientOptions {
    public static final ClientOptions NONE = new ClientOptions();
}
