package push;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Stand-in for the push notification SDK (a push service, which can't be had here; see README): the SDK's entry point, holding its one client.
 */
public final class PushHolder {
    public static Context context;
    public static final Lazy<PushClient> client = LazyKt.lazy(PushClient::new);

    public static void initialize(Context context) {
        PushHolder.context = context.getApplicationContext();
    }
}
