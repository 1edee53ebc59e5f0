package encoders;

import java.io.IOException;

/**
 * Thrown when a value can't be encoded, for example a type with no encoder.
 */
public final class EncodingException extends IOException {
    /**
     * An IOException, so it passes through the encode methods' throws IOException clauses.
     */
    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
