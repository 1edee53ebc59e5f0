package json;

import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

import descriptors.MapFields;

import java.io.IOException;
import java.util.Map;

/**
 * An {@link ObjectEncoder} that either encodes {@link Map.Entry} instances as key and value
 * fields (kind 1) or rejects values for which no encoder was found (kind 0).
 */
public final class MapEntryEncoder implements ObjectEncoder {

    public final int kind;

    public MapEntryEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object obj, Object context) throws IOException {
        // Only kind 1 encodes. Kind 0 and any other kind reject the value. The message uses the
        // runtime class, so obj must not be null.
        switch (kind) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + (obj.getClass().getCanonicalName()));
            case 1: {
                Map.Entry entry = (Map.Entry) obj;
                ObjectEncoderContext ctx = (ObjectEncoderContext) context;
                // The key field is added before the value field, so the output always lists the
                // key first.
                ctx.add(MapFields.key, entry.getKey());
                ctx.add(MapFields.value, entry.getValue());
                return;
            }
            default:
                throw new EncodingException("Couldn't find encoder for type " + (obj.getClass().getCanonicalName()));
        }
    }
}
