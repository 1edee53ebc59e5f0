package fused;

import android.app.Activity;
import android.content.Context;

import clientapi.ApiClient;
import clientapi.ApiConstants;
import clientapi.ApiSpec;
import clientapi.ClientOptions;
import locationapi.LocationApis;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: the location client.
 */
public final class FusedLocationClient extends ApiClient {
    public static final ApiSpec API = LocationApis.API;

    public FusedLocationClient(Activity activity, Context context, ApiSpec api, ClientOptions options, ApiConstants constants) {
        super(activity, context, api, options, constants);
    }
}
