package apicalls;

import android.os.Looper;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: a listener and the looper its calls arrive on.
 */
public final class ListenerHandle {
    public final Looper looper;
    public final Object listener;
    public final HolderKey key;

    public ListenerHandle(Looper looper, Object listener, String type) {
        this.looper = looper;
        this.listener = listener;
        this.key = new HolderKey(listener, type);
    }
}
