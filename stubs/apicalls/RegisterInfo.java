package apicalls;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: a listener's register and unregister calls.
 */
public final class RegisterInfo {
    public final RegisterListenerCall register;
    public final UnregisterListenerCall unregister;

    public RegisterInfo(RegisterListenerCall register, UnregisterListenerCall unregister) {
        this.register = register;
        this.unregister = unregister;
    }
}
