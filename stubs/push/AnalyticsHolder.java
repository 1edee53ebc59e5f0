package push;

import android.content.Context;

import lazy.LazyValue;

/**
 * Stand-in for the push notification SDK (not served here; see README): the SDK's entry point, holding its one client.
 */
public final class AnalyticsHolder {
    public static Context context;
    public static final LazyValue client = new LazyValue(AnalyticsClient::new);

    public static void initialize(Context context) {
        AnalyticsHolder.context = context.getApplicationContext();
    }
}
