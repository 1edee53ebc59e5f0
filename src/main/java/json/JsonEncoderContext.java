/*
 * Writes objects as JSON through an android.util.JsonWriter wrapped around the given stream.
 * encode picks the form by type in a fixed order: null, numbers, arrays (byte arrays as Base64
 * text), collections, maps with String keys, registered object encoders inside a JSON object,
 * registered value encoders, enum names, and finally the fallback encoder. The add methods are the
 * callbacks those encoders use to write named fields or bare values into the same writer, so
 * output order follows call order.
 */
package json;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link ObjectEncoderContext} implementation that writes JSON to a stream. Once a value is
 * given to this context it's written to the stream.
 */
public final class JsonEncoderContext implements ObjectEncoderContext, ValueEncoderContext {

    /**
     * Set true in the constructor; checkActive throws IllegalStateException when it is false.
     */
    public final boolean active;
    public final JsonWriter writer;
    public final Map encoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    public final boolean ignoreNullValues;

    /**
     * The maps and fallback are stored by reference, not copied here.
     */
    public JsonEncoderContext(
        BufferedWriter output,
        HashMap encoders,
        HashMap valueEncoders,
        MapEntryEncoder fallbackEncoder,
        boolean ignoreNullValues) {
        this.active = true;
        this.writer = new JsonWriter(output);
        this.encoders = encoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException {
        // Delegates to field, so null handling follows ignoreNullValues.
        return field(value, field.name);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        // Primitive fields have no null case, so the name and the number are both written.
        String name = field.name;
        checkActive();
        writer.name(name);
        checkActive();
        writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
        String name = field.name;
        checkActive();
        writer.name(name);
        checkActive();
        writer.value(value);
        return this;
    }

    /**
     * Writes a bare string with no name, the form a value encoder produces.
     */
    @Override
    public final ValueEncoderContext add(String name) throws IOException {
        checkActive();
        writer.value(name);
        return this;
    }

    @Override
    public final ValueEncoderContext add(boolean value) throws IOException {
        checkActive();
        writer.value(value);
        return this;
    }

    /**
     * Returns this for chaining. The order of checks matters: Number comes before every encoder
     * lookup, so an Integer is written as a plain number even if an encoder is registered for
     * Integer.
     */
    public final JsonEncoderContext encode(Object obj) throws IOException {
        if (obj == null) {
            writer.nullValue();
            return this;
        } else if (obj instanceof Number) {
            writer.value((Number) obj);
            return this;
        } else if (obj.getClass().isArray()) {
            // A byte[] becomes one Base64 string without line breaks, not a JSON array.
            if (obj instanceof byte[]) {
                byte[] bytes = (byte[]) obj;
                checkActive();
                writer.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
            } else {
                writer.beginArray();
                if (obj instanceof int[]) {
                    for (int i : (int[]) obj) {
                        writer.value(i);
                    }
                } else if (obj instanceof long[]) {
                    for (long l : (long[]) obj) {
                        checkActive();
                        writer.value(l);
                    }
                } else if (obj instanceof double[]) {
                    for (double d : (double[]) obj) {
                        writer.value(d);
                    }
                } else if (obj instanceof boolean[]) {
                    for (boolean b : (boolean[]) obj) {
                        writer.value(b);
                    }
                } else if (obj instanceof Number[]) {
                    // Boxed elements go through encode, so null entries become JSON null.
                    for (Number n : (Number[]) obj) {
                        encode(n);
                    }
                } else {
                    // Object[] covers arrays of reference types; each element recurses through
                    // encode.
                    for (Object o : (Object[]) obj) {
                        encode(o);
                    }
                }
                writer.endArray();
            }
        } else if (obj instanceof Collection) {
            Collection<?> collection = (Collection<?>) obj;
            writer.beginArray();
            for (Object element : collection) {
                encode(element);
            }
            writer.endArray();
            return this;
        } else if (obj instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) obj;
            writer.beginObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object key = entry.getKey();
                // A non-String key fails the cast and is reported as an EncodingException naming
                // the key and its class.
                try {
                    field(entry.getValue(), (String) key);
                } catch (ClassCastException ex) {
                    throw new EncodingException(
                        String.format(
                            "Only String keys are currently supported in maps, got %s of type %s instead.",
                            key, key.getClass()),
                        ex);
                }
            }
            writer.endObject();
            return this;
        } else {
            // Lookup is by exact class, so a subclass of a registered type does not match.
            ObjectEncoder objectEncoder = (ObjectEncoder) encoders.get(obj.getClass());
            if (objectEncoder != null) {
                // The object encoder writes its fields into an object that is opened and closed
                // here.
                writer.beginObject();
                objectEncoder.encode(obj, this);
                writer.endObject();
                return this;
            }

            // A value encoder writes a single bare value with no surrounding object.
            ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(obj.getClass());
            if (valueEncoder != null) {
                valueEncoder.encode(obj, this);
                return this;
            }
            // Enums with no registered encoder are written as their constant name.
            if (obj instanceof Enum) {
                String name = ((Enum) obj).name();
                checkActive();
                writer.value(name);
            } else {
                // With JsonConfig's default fallback, this throws EncodingException naming the
                // class.
                writer.beginObject();
                fallbackEncoder.encode(obj, this);
                writer.endObject();
                return this;
            }
        }
        return this;
    }

    public final JsonEncoderContext field(Object obj, String name) throws IOException {
        // When nulls are ignored, a null value drops the name too, so field(null, "a") writes
        // nothing. Otherwise it writes "a":null.
        if (ignoreNullValues) {
            if (obj == null) {
                return this;
            }
            checkActive();
            writer.name(name);
            encode(obj);
            return this;
        }
        checkActive();
        writer.name(name);
        if (obj == null) {
            writer.nullValue();
        } else {
            encode(obj);
        }
        return this;
    }

    public final void checkActive() {
        if (!active) {
            throw new IllegalStateException(
                "Parent context used since this context was created. "
                    + "Cannot use this context anymore.");
        }
    }
}
