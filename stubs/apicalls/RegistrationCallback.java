package apicalls;

import clientapi.ApiClient;

/**
 * Stand-in for Google Play services' fused location client (not served here; see README), handing on to the framework's LocationManager: the registration of a listener with its client.
 */
public final class RegistrationCallback {
    public ApiClient api;
    public boolean active;
    public ListenerHandle holder;
}
