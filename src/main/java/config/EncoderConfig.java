package config;

import encoders.ObjectEncoder;

/**
 * A set of encoders, one for each registered type.
 */
public interface EncoderConfig {
    /**
     * Returns an EncoderConfig, which allows registrations to be chained.
     */
    EncoderConfig registerEncoder(Class type, ObjectEncoder objectEncoder);
}
