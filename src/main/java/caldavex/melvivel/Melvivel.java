/*
 * Runs once per process start. It installs a StrictMode VM policy with no checks on Android N and
 * later and keeps the application context in a static field. It then sets up the push client with
 * the app id from resources, adds a click listener, clears shown notifications and requests
 * permission.
 */
package caldavex.melvivel;

import push.PushClient;
import push.PushHolder;
import push.PermissionRequestListener;

import kotlin.jvm.internal.Intrinsics;

import app.melvivel.handlers.NotificationOpenedLauncher;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

public class Melvivel extends Application {

    public static Context appContext;
    public String appId;

        @Override
        public final void onCreate () {

            super.onCreate();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A builder with no detections enabled yields a policy that replaces the VM policy
                // in place before.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            this.appId = getApplicationContext().getString(R.string.onesignal_app_id);

            // Static, so code that holds no Context can reach the application context.
            appContext = getApplicationContext();

            PushHolder.initialize(this);

            final String appId = this.appId;

            // Push notification setup
            Intrinsics.checkNotNullParameter(appId, "appId");
            // PushHolder.initialize runs first, above. The client is then initialized with
            // the app id before listeners are added, notifications are cleared and permission is
            // requested.
            PushClient client = PushHolder.client.getValue();
            client.initWithContext(this, appId);
            client.getNotifications().addClickListener(new NotificationOpenedLauncher());
            client.getNotifications().clearAllNotifications();
            client.getNotifications().requestPermission(true, new PermissionRequestListener());
        }
}
