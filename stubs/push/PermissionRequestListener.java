package push;

/**
 * Stand-in for the push notification SDK (a push service, which can't be had here; see README): told of the answer to the notification permission request.
 */
public final class PermissionRequestListener {
}
