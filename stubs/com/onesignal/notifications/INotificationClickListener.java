package com.onesignal.notifications;

/**
 * Stand-in for the push notification SDK (a push service, which can't be had here; see README): told when the user taps a notification.
 */
public interface INotificationClickListener {
    void onClick(INotificationClickEvent event);
}
