package apicalls;

import clientapi.ApiClient;
import registration.RegistrationBuilder;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: registers a listener through its builder's register call.
 */
public final class RegisterListenerCall {
    public final RegistrationBuilder builder;
    public final ListenerHandle holder;
    public final int methodKey;

    public RegisterListenerCall(RegistrationBuilder builder, ListenerHandle holder, int methodKey) {
        this.builder = builder;
        this.holder = holder;
        this.methodKey = methodKey;
    }

    public void register(ApiClient client) {
        builder.registerCall.run(client);
    }
}
