package registration;

import apicalls.RegistrationCallback;
import calls.LocationRequestCall;

/**
 * Stand-in for Google Play services' fused location client (not served here; see README), handing on to the framework's LocationManager: the parts of a listener registration.
 */
public final class RegistrationBuilder {
    public LocationRequestCall registerCall;
    public RegistrationCallback unregisterCall;
    public Object holder;
    public int methodKey;
}
