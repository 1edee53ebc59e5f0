package push;

/**
 * Stand-in for the push notification SDK (not served here; see README): told of the answer to the notification permission request.
 */
public final class PermissionRequestListener {
}
