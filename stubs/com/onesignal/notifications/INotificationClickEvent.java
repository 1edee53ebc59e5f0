package com.onesignal.notifications;

/**
 * Stand-in for the push notification SDK (a push service, which can't be had here; see README): the user's tap on a notification.
 */
public interface INotificationClickEvent {
    INotification getNotification();
}
