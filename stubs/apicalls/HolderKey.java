package apicalls;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: the key of a registered listener.
 */
public final class HolderKey {
    public final Object listener;
    public final String type;

    public HolderKey(Object listener, String type) {
        this.listener = listener;
        this.type = type;
    }
}
