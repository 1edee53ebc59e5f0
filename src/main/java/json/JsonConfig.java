/*
 * Holds the tables a JSON encoder reads: object encoders and value encoders keyed by class, a
 * fallback for classes with no entry, and a flag for null handling. Registering through this class
 * keeps each class in at most one table, because adding it to one removes it from the other.
 */
package json;

import encoders.ObjectEncoder;

import config.EncoderConfig;

import java.util.Date;
import java.util.HashMap;

/**
 * An implementation of {@link EncoderConfig} that holds the registered encoders, with default
 * value encoders for strings, booleans and dates.
 */
public final class JsonConfig implements EncoderConfig {

    /**
     * Kind 0 throws for any value it is asked to encode, which makes it the fallback for unknown
     * types.
     */
    public static final MapEntryEncoder mapEntryEncoder = new MapEntryEncoder(0);
    public static final PrimitiveEncoder stringEncoder = new PrimitiveEncoder(0);
    public static final PrimitiveEncoder booleanEncoder = new PrimitiveEncoder(1);
    public static final DateEncoder dateEncoder = new DateEncoder();
    public final HashMap encoders;
    public final HashMap valueEncoders;
    public final MapEntryEncoder fallbackEncoder;
    public boolean ignoreNullValues;

    public JsonConfig() {
        encoders = new HashMap<>();
        valueEncoders = new HashMap<>();
        fallbackEncoder = mapEntryEncoder;
        ignoreNullValues = false;
        valueEncoders.put(String.class, stringEncoder);
        // Each default is also removed from encoders, keeping the two tables disjoint.
        encoders.remove(String.class);
        valueEncoders.put(Boolean.class, booleanEncoder);
        encoders.remove(Boolean.class);
        valueEncoders.put(Date.class, dateEncoder);
        encoders.remove(Date.class);
    }

    @Override
    public final EncoderConfig registerEncoder(Class type, ObjectEncoder objectEncoder) {
        encoders.put(type, objectEncoder);
        // A later object encoder overrides a default value encoder; for example, registering
        // Date.class drops dateEncoder.
        valueEncoders.remove(type);
        return this;
    }
}
