/*
 * Handles a OneSignal notification tap by opening MainActivity with the notification's url and
 * alert_id as extras, using Melvivel's application context.
 */
package app.melvivel.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import caldavex.melvivel.Melvivel;
import caldavex.melvivel.MainActivity;

import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

import org.json.JSONObject;

public final class NotificationOpenedLauncher implements INotificationClickListener {
    @Override
    public final void onClick(INotificationClickEvent event) {
        Context context = Melvivel.appContext;
        Log.d("notificationOpened", "true");
        org.json.JSONObject additionalData = event.getNotification().getAdditionalData();
        String link = "";
        if (additionalData != null) {
            link = additionalData.optString("url", "");
            if (link != null) {
                Log.i("OneSignalExample", "customkey set with value: " + link);
            }
        }
        // Without additional data both link and alertId are empty; with data but no alert_id,
        // alertId defaults to "0".
        String alertId = additionalData != null ? additionalData.optString("alert_id", "0") : "";
        android.content.Intent intent = new android.content.Intent(Melvivel.appContext, caldavex.melvivel.MainActivity.class);
        // NEW_TASK is needed because the launch starts from an application context rather than an
        // activity; REORDER_TO_FRONT brings an already running MainActivity forward instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("link", link);
        intent.putExtra("alertId", alertId);
        context.startActivity(intent);
    }
}
