package json;

import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * A {@link ValueEncoder} that writes a String (kind 0) or a Boolean (kind 1) as it is.
 */
public final class PrimitiveEncoder implements ValueEncoder {

    public final int kind;

    public PrimitiveEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object obj, ValueEncoderContext context) throws IOException {
        // Every kind other than 0 is treated as a Boolean.
        switch (kind) {
            case 0:
                context.add((String) obj);
                return;
            default:
                // A null Boolean throws when unboxed.
                context.add(((Boolean) obj).booleanValue());
        }
    }
}
