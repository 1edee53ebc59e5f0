package descriptors;

import encoders.FieldDescriptor;

/**
 * The two fields of an encoded map entry.
 */
public final class MapFields {
    /**
     * Shared instances: every encoded map entry uses these same two descriptors.
     */
    public static final FieldDescriptor key = new FieldDescriptor("key");
    public static final FieldDescriptor value = new FieldDescriptor("value");
}
