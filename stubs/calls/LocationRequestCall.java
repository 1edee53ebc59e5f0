package calls;

import android.location.LocationListener;
import android.location.LocationManager;
import android.content.Context;

import apicalls.RegistrationCallback;
import clientapi.ApiClient;
import com.google.android.gms.location.LocationRequest;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: the call that registers the callback's listener for location updates: on the GPS provider
 * for high accuracy (priority 100), else on the network provider, at the request's interval.
 */
public final class LocationRequestCall {
    public final RegistrationCallback callback;
    public final int version;
    public final LocationRequest request;

    public LocationRequestCall(RegistrationCallback callback, int version, LocationRequest request) {
        this.callback = callback;
        this.version = version;
        this.request = request;
    }

    public void run(ApiClient client) {
        LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        String provider = request.priority == 100 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager.requestLocationUpdates(provider, request.interval, 0,
                (LocationListener) callback.holder.listener, callback.holder.looper);
    }
}
