package json;

import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A {@link ValueEncoder} that writes a Date as an ISO-8601 string in UTC with milliseconds, for
 * example "2024-05-01T12:30:00.000Z".
 */
public final class DateEncoder implements ValueEncoder {

    @Override
    public final void encode(Object obj, ValueEncoderContext context) throws IOException {
        // Made per call because SimpleDateFormat is not thread-safe. Locale.US keeps the digits
        // ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The literal 'Z' is only correct because the format is in UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Any non-Date value throws ClassCastException.
        context.add(format.format((Date) obj));
    }
}
