package encoders;

import java.io.IOException;

/**
 * Receives the one primitive value of an object being encoded.
 */
public interface ValueEncoderContext {
    /**
     * Only String and boolean values can be added.
     */
    ValueEncoderContext add(String value) throws IOException;

    ValueEncoderContext add(boolean value) throws IOException;
}
