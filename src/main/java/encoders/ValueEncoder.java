package encoders;

import java.io.IOException;

/**
 * Encodes an object as one primitive value.
 */
public interface ValueEncoder {
    /**
     * Unlike ObjectEncoder, this takes a typed context and writes a single value, not named
     * fields.
     */
    void encode(Object obj, ValueEncoderContext context) throws IOException;
}
