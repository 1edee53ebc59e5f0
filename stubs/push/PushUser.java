package push;

import java.util.HashMap;

/**
 * Stand-in for the push notification SDK (a push service, which can't be had here; see README): the device's user and the tags the app gives it.
 */
public final class PushUser {
    public final HashMap<String, String> tags = new HashMap<>();

    public void addTag(String key, String value) {
        tags.put(key, value);
    }
}
