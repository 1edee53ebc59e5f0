package lazy;

import java.util.function.Supplier;

/**
 * Stand-in for the push notification SDK (not served here; see README): a value made on its first use.
 */
public final class LazyValue {
    public final Supplier<Object> factory;
    public Object value;

    public LazyValue(Supplier<Object> factory) {
        this.factory = factory;
    }

    public synchronized Object getValue() {
        if (value == null) {
            value = factory.get();
        }
        return value;
    }
}
