package apicalls;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import registration.RegistrationBuilder;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: the call that unregisters the listener with the given key.
 */
public final class UnregisterListenerCall {
    public final RegistrationBuilder builder;
    public final HolderKey key;

    public UnregisterListenerCall(RegistrationBuilder builder, HolderKey key) {
        this.builder = builder;
        this.key = key;
    }

    /**
     * Stops the listener's updates on the LocationManager of the client it was registered with.
     */
    public void unregister() {
        LocationManager manager = (LocationManager) builder.unregisterCall.api.context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates((LocationListener) key.listener);
    }
}
