package apicalls;

import clientapi.ApiClient;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: the registration of a listener with its client.
 */
public final class RegistrationCallback {
    public ApiClient api;
    public boolean active;
    public ListenerHandle holder;
}
