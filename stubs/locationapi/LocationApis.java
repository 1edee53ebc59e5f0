package locationapi;

import clientapi.ApiSpec;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: the location API.
 */
public final class LocationApis {
    public static final ApiSpec API = new ApiSpec("LocationServices.API");
}
