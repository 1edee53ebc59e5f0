package com.onesignal.notifications;

/**
 * Stand-in for the push notification SDK (not served here; see README): the user's tap on a notification.
 */
public interface INotificationClickEvent {
    INotification getNotification();
}
