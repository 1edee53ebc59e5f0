package clientapi;

import android.app.Activity;
import android.content.Context;

import apicalls.ApiManager;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: a client of one API, with the manager that runs its calls.
 */
public class ApiClient {
    public final Context context;
    public final ApiSpec api;
    public final ApiManager manager = new ApiManager();

    public ApiClient(Activity activity, Context context, ApiSpec api, ClientOptions options, ApiConstants constants) {
        this.context = context.getApplicationContext();
        this.api = api;
    }
}
