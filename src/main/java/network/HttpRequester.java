/*
 * post and reverseGeocode share the query encoder and the body reader, and read always
 * disconnects. post applies the instance's timeout and turns every I/O or JSON failure into an
 * empty object. The static reverseGeocode sends a GET with the caller's headers and lets those
 * exceptions reach its caller.
 */
package network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client: form posts answered with JSON, and reverse geocoding.
 */
public final class HttpRequester {

    /**
     * The encoded params are appended after a '?' to build the request URL.
     */
    public static final String reverseGeocodeUrl = "https://nominatim.openstreetmap.org/reverse";

    public final int timeoutSeconds;

    public HttpRequester(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Posts the params form-encoded in UTF-8. A failed connection or an answer that isn't a JSON
     * object gives an empty object.
     */
    public final JSONObject post(String url, Map<String, String> params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Seconds become milliseconds, for example 15 gives 15000; 0 means no timeout for
            // HttpURLConnection.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The stream is closed before the response is read, which ends the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query(params).getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw an IOException, so it also ends in
            // an empty object.
            return new JSONObject(read(connection));
        } catch (IOException | JSONException e) {
            Log.e("HttpRequester", url + ": " + e);
            return new JSONObject();
        }
    }

    /**
     * Asks the geocoder for the place at the params' lat and lon; a single object answer comes
     * back as a one-element array.
     */
    public static JSONArray reverseGeocode(Map<String, String> params, Map<String, String> headers) throws IOException, JSONException {
        // An empty params map still adds the '?', leaving nothing after it.
        HttpURLConnection connection = (HttpURLConnection) new URL(reverseGeocodeUrl + "?" + query(params)).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // trim keeps leading whitespace from hiding a '['.
        String body = read(connection).trim();
        // For example, "[{...},{...}]" stays a two-element array, and "{...}" becomes [{...}].
        return body.startsWith("[") ? new JSONArray(body) : new JSONArray().put(new JSONObject(body));
    }

    private static String query(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Pairs follow the map's iteration order, and URLEncoder turns a space into '+'; lat
            // 1.5 and lon 2 give "lat=1.5&lon=2".
            query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after all of them are read, so a multi-byte UTF-8
            // character split across two reads stays whole.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
