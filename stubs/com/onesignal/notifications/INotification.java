package com.onesignal.notifications;

import org.json.JSONObject;

/**
 * Stand-in for the push notification SDK (a push service, which can't be had here; see README): a received notification.
 */
public interface INotification {
    JSONObject getAdditionalData();
}
