package push;

import android.app.NotificationManager;
import android.content.Context;

import com.onesignal.notifications.INotification;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the push notification SDK (a push service, which can't be had here; see README): the notifications part of the client. fireClick does what the push service does when the
 * user taps a notification that carries the given additional data.
 */
public final class PushNotifications {
    public final PushClient client;
    public final List<INotificationClickListener> clickListeners = new ArrayList<>();
    public boolean permissionRequested;
    public boolean fallbackToSettings;

    public PushNotifications(PushClient client) {
        this.client = client;
    }

    public void addClickListener(INotificationClickListener listener) {
        clickListeners.add(listener);
    }

    public void clearAllNotifications() {
        ((NotificationManager) client.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void requestPermission(boolean fallbackToSettings, PermissionRequestListener listener) {
        this.permissionRequested = true;
        this.fallbackToSettings = fallbackToSettings;
    }

    public void fireClick(final JSONObject additionalData) {
        final INotification notification = new INotification() {
            @Override
            public JSONObject getAdditionalData() {
                return additionalData;
            }
        };
        for (INotificationClickListener listener : clickListeners) {
            listener.onClick(new INotificationClickEvent() {
                @Override
                public INotification getNotification() {
                    return notification;
                }
            });
        }
    }
}
