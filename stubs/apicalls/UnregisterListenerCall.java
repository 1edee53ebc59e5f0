package apicalls;

import registration.RegistrationBuilder;

/**
 * Stand-in for Google Play services' fused location client (not served here; see README), handing on to the framework's LocationManager: the call that would unregister the listener with the given key.
 */
public final class UnregisterListenerCall {
    public final RegistrationBuilder builder;
    public final HolderKey key;

    public UnregisterListenerCall(RegistrationBuilder builder, HolderKey key) {
        this.builder = builder;
        this.key = key;
    }
}
