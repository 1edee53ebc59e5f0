package com.onesignal.notifications;

import org.json.JSONObject;

/**
 * Stand-in for the push notification SDK (not served here; see README): a received notification.
 */
public interface INotification {
    JSONObject getAdditionalData();
}
