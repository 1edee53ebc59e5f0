package push;

import android.content.Context;

/**
 * Stand-in for the push notification SDK (a push service, which can't be had here; see README): the client, started with the app's id.
 */
public final class PushClient {
    public Context context;
    public String appId;
    public final PushNotifications notifications = new PushNotifications(this);
    public final PushUser user = new PushUser();

    public void initWithContext(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public PushNotifications getNotifications() {
        return notifications;
    }

    public PushUser getUser() {
        return user;
    }
}
