package registration;

import apicalls.RegistrationCallback;
import calls.LocationRequestCall;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: the parts of a listener registration.
 */
public final class RegistrationBuilder {
    public LocationRequestCall registerCall;
    public RegistrationCallback unregisterCall;
    public Object holder;
    public int methodKey;
}
