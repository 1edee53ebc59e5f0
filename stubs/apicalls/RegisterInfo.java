package apicalls;

/**
 * Stand-in for Google Play services' fused location client (not served here; see README), handing on to the framework's LocationManager: a listener's register and unregister calls.
 */
public final class RegisterInfo {
    public final RegisterListenerCall register;
    public final UnregisterListenerCall unregister;

    public RegisterInfo(RegisterListenerCall register, UnregisterListenerCall unregister) {
        this.register = register;
        this.unregister = unregister;
    }
}
