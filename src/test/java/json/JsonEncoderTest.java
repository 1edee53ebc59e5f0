/*
 * Tests the JSON encoder by building a JsonEncoderContext from a JsonConfig's object encoders,
 * value encoders, fallback and null setting. Each test encodes one value into a buffered writer
 * and compares the flushed text. Registered object encoders add named fields through the context.
 * The tests cover maps, lists, arrays, enums, dates and byte arrays, the errors for an
 * unregistered type and for a non-string map key, and the ignoreNullValues switch.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoderContext;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonEncoderTest {

    enum Color { RED }

    /**
     * Event's fields cover a string, an int, a date, a map, a mixed list and an enum, so one
     * encode walks each of these kinds of value.
     */
    static final class Event {
        final String name = "fair";
        final int count = 3;
        final Date date = new Date(1714566600000L);
        final Map<String, Object> place = Collections.singletonMap("town", "Ramon");
        final Object tags = Arrays.asList("a", 2);
        final Color color = Color.RED;
    }

    static String encode(JsonConfig config, Object value) throws Exception {
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        JsonEncoderContext context = new JsonEncoderContext(writer, config.encoders, config.valueEncoders,
                config.fallbackEncoder, config.ignoreNullValues);
        context.encode(value);
        // Without this flush the buffered writer could still hold the output, and the StringWriter
        // would read short.
        context.writer.flush();
        return out.toString();
    }

    static JsonConfig withEventEncoder() {
        JsonConfig config = new JsonConfig();
        // Fields are added in this order, and the expected JSON keeps the same key order.
        config.registerEncoder(Event.class, (obj, context) -> {
            Event event = (Event) obj;
            ObjectEncoderContext fields = (ObjectEncoderContext) context;
            fields.add(new FieldDescriptor("name"), event.name);
            fields.add(new FieldDescriptor("count"), event.count);
            fields.add(new FieldDescriptor("date"), event.date);
            fields.add(new FieldDescriptor("place"), event.place);
            fields.add(new FieldDescriptor("tags"), event.tags);
            fields.add(new FieldDescriptor("color"), event.color);
        });
        return config;
    }

    @Test
    public void encodesAnObjectGraph() throws Exception {
        // The date is expected as an ISO-8601 UTC string with milliseconds, and the enum as its
        // name.
        assertEquals("{\"name\":\"fair\",\"count\":3,\"date\":\"2024-05-01T12:30:00.000Z\","
                        + "\"place\":{\"town\":\"Ramon\"},\"tags\":[\"a\",2],\"color\":\"RED\"}",
                encode(withEventEncoder(), new Event()));
    }

    @Test
    public void typeWithoutEncoderThrowsNamingItsClass() {
        EncodingException e = assertThrows(EncodingException.class, () -> encode(new JsonConfig(), new Event()));
        // The error message is also passed as the assertion message, so a failure shows it; the
        // class is named in dotted nested form.
        assertTrue(e.getMessage(), e.getMessage().contains("json.JsonEncoderTest.Event"));
    }

    @Test
    public void mapWithNonStringKeyThrows() {
        assertThrows(EncodingException.class, () -> encode(new JsonConfig(), Collections.singletonMap(1, "x")));
    }

    @Test
    public void nullFieldIsWrittenOrDropped() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", null);
        map.put("b", true);
        JsonConfig config = new JsonConfig();
        // By default a null value is written as null; once ignoreNullValues is set, the same map
        // drops key a entirely.
        assertEquals("{\"a\":null,\"b\":true}", encode(config, map));
        config.ignoreNullValues = true;
        assertEquals("{\"b\":true}", encode(config, map));
    }

    @Test
    public void bytesBecomeOneBase64String() throws Exception {
        // The byte array is written as a single Base64 string, not as an array of numbers.
        assertEquals("[\"AQID\"]", encode(new JsonConfig(), new Object[]{new byte[]{1, 2, 3}}));
    }

    @Test
    public void latestRegistrationWins() throws Exception {
        JsonConfig config = new JsonConfig();
        // This Date encoder takes the place of the built-in date string, so new Date(5) encodes as
        // an object holding 5 under ms.
        config.registerEncoder(Date.class, (obj, context) ->
                ((ObjectEncoderContext) context).add(new FieldDescriptor("ms"), ((Date) obj).getTime()));
        assertEquals("[{\"ms\":5}]", encode(config, new Object[]{new Date(5)}));
    }
}
