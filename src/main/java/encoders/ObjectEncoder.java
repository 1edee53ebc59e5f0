package encoders;

import java.io.IOException;

/**
 * Encodes an object by adding its fields to the context it is given.
 */
public interface ObjectEncoder {
    /**
     * The context is passed as Object, so the encoder has to cast it to the context type it writes
     * to.
     */
    void encode(Object obj, Object context) throws IOException;
}
