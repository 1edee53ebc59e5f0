/*
 * Background work for the report screen in two modes. Mode 0 reverse-geocodes a location into
 * street, house number and city text for the address field. Any other mode uploads up to four
 * chosen images and posts the report with the stored profile. MokedLocationListener starts mode 0
 * for each new location, and onPostExecute writes a non-empty mode 0 result into addressInput. The
 * submit modes dismiss loadingDialog and show a success or error toast. Mode 0 also resets and
 * then fills lastStreet and lastHouseNumber on the activity, so those fields follow the latest
 * geocode.
 */
package app.melvivel.handlers;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import caldavex.melvivel.MokedActivity;
import caldavex.melvivel.R;
import network.HttpRequester;
import prefs.AppPrefs;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportSubmitTask extends AsyncTask {
    /**
     * 0 geocodes and any other value submits, but only mode 1 shows loadingDialog in onPreExecute.
     */
    public final int mode;
    public final MokedActivity activity;

    public ReportSubmitTask(MokedActivity activity, int mode){
        this.mode = mode;
        this.activity = activity;
    }
    /**
     * Returns a String in mode 0, which is empty when no address could be built, and an Integer
     * success flag otherwise; onPostExecute casts the result according to the same mode.
     */
    @Override
    public Object doInBackground(Object[] strings) {
        switch (mode){
            case 0:
                strings = (android.location.Location[]) strings;
                String addressFuture = "";
                // Obtain a location. Prefer the passed location, but fall back to lastLocation if missing.
                android.location.Location location = null;
                // The first argument takes priority and lastLocation is the fallback; with
                // neither, the task returns an empty result, so the address field is left
                // unchanged.
                if (strings != null && strings.length > 0) {
                    location = (android.location.Location) strings[0];
                }
                if (location == null) {
                    // fallback to previously saved last known location
                    location = activity.lastLocation;
                }
                if (location == null) {
                    // Nothing to geocode
                    return addressFuture;
                }
                SharedPreferences prefs = AppPrefs.getPreferences(this.activity.activity);
                // Cleared before the request, so a failed or empty lookup leaves blank street and
                // number instead of values from an earlier location.
                activity.lastHouseNumber = "";
                activity.lastStreet = "";
                // Build params for the reverse geocode request
                HashMap<String, String> params = new HashMap<>();
                // Coordinates are sent as decimal text; the other fields ask for address details
                // and extra tags at zoom 20, with names in Hebrew.
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lon", String.valueOf(location.getLongitude()));
                params.put("format", "json");
                params.put("addressdetails", "1");
                params.put("extratags", "1");
                params.put("zoom", "20");
                params.put("accept-language", "he");
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "SampleVendor-App-Android/1.0");
                headers.put("Accept", "application/json");

                org.json.JSONArray items;
                try {
                    // Any failure of the request, including network errors, ends mode 0 with an
                    // empty result.
                    items = HttpRequester.reverseGeocode(params, headers);
                } catch (Exception e) {
                    Log.w("location", "Reverse geocode failed: " + e.getMessage(), e);
                    return addressFuture;
                }
                Log.d("location", String.valueOf(items));
                // An empty array means there is no match.
                if (items.length() == 0) {
                    return addressFuture;
                }
                try {
                    JSONObject obj;
                    if (items.length() == 1 && (items.get(0) instanceof org.json.JSONObject) && ((JSONObject) items.get(0)).has("address")) {
                        obj = items.getJSONObject(0);
                    } else if (items.length() > 0) {
                        obj = items.getJSONObject(0);
                    } else {
                        return addressFuture;
                    }
                    // optJSONObject returns null when address or extratags is missing, and the
                    // matching fields then stay empty.
                    JSONObject address = obj.optJSONObject("address");
                    JSONObject extratags = obj.optJSONObject("extratags");
                    String displayName = obj.optString("display_name", "");
                    String streetName = "";
                    String cityName = "";
                    String houseNumber = "";
                    if (address != null) {
                        // The street prefers road over street.
                        streetName = address.has("road") ? address.optString("road", "") : (address.has("street") ? address.optString("street", "") : "");
                        // The city prefers town, then city, then village; for example, an address
                        // that has both town and city yields the town.
                        cityName = address.has("town") ? address.optString("town", "") : (address.has("city") ? address.optString("city", "") : (address.has("village") ? address.optString("village", "") : ""));
                        houseNumber = address.has("house_number") ? address.optString("house_number", "") : "";
                    }
                    // The house number falls back to the addr:housenumber extra tag, and then to a
                    // search inside display_name.
                    if (TextUtils.isEmpty(houseNumber) && extratags != null) {
                        houseNumber = extratags.optString("addr:housenumber", "");
                    }
                    if (TextUtils.isEmpty(houseNumber) && !TextUtils.isEmpty(streetName) && !TextUtils.isEmpty(displayName)) {
                        // Try to extract number before or after street in Hebrew order
                        try {
                            // Pattern.quote makes the street name match literally, so characters
                            // such as dots or parentheses in it do not act as regex syntax.
                            String safeStreet = java.util.regex.Pattern.quote(streetName);
                            // Matches digits after the street, optionally followed by one letter,
                            // dash or slash and then more digits or letters; for example, "Herzl
                            // 12a" gives "12a" and "Herzl 12/3" gives "12/3".
                            java.util.regex.Pattern patternAfter = java.util.regex.Pattern.compile(safeStreet + "\\s+([0-9]+[\\p{L}\\-\\/]?[0-9\\p{L}]*)"); // e.g. "מצדה 12"
                            java.util.regex.Pattern patternBefore = java.util.regex.Pattern.compile("\\b([0-9]+[\\p{L}\\-\\/]?[0-9\\p{L}]*)\\s+" + safeStreet); // e.g. "12 מצדה"
                            java.util.regex.Matcher m1 = patternAfter.matcher(displayName);
                            if (m1.find()) houseNumber = m1.group(1);
                            else {
                                // Tried only when the after-street pattern finds nothing; the word
                                // boundary requires the number to start a word.
                                java.util.regex.Matcher m2 = patternBefore.matcher(displayName);
                                if (m2.find()) houseNumber = m2.group(1);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                    activity.lastStreet = streetName;
                    activity.lastHouseNumber = houseNumber;
                    // Street and number are joined by a space and trimmed, so street "Herzl" with
                    // no number gives "Herzl"; when both are empty, the full display_name is used
                    // instead.
                    addressFuture = (activity.lastStreet + " " + activity.lastHouseNumber).trim();
                    // Fallback to display_name when composition failed
                    if (TextUtils.isEmpty(addressFuture)) {
                        addressFuture = displayName;
                    }
                    // Append city if known
                    if (!TextUtils.isEmpty(cityName)) {
                        // The city goes after a comma, for example "Herzl 12, Town", or stands
                        // alone if nothing else was found.
                        if (TextUtils.isEmpty(addressFuture)) addressFuture = cityName; else addressFuture += ", " + cityName;
                    }
                } catch (org.json.JSONException je) {
                    // Only the first element lookups can throw here, so a parse error returns the
                    // empty result.
                    Log.w("location", "JSON parse error: " + je.getMessage(), je);
                    // proceed with empty addressFuture
                }
                return addressFuture;
            default:
                // strings holds, in order, two address candidates, the house number and the des
                // text.
                strings = (String[]) strings;
                MokedActivity mokedActivity = this.activity;
                String name5;
                // Images upload one at a time in slot order, so a failure in a later slot returns
                // 0 after the earlier slots were already uploaded; a slot with no image sends an
                // empty name.
                if (mokedActivity.firstImageUri != null) {
                    // File names start with the current epoch milliseconds, so repeated uploads do
                    // not clash; for example "1700000000000_1.png".
                    // A failed upload ends the task as not sent (0), so the form stays open with
                    // the error shown.
                    name5 = ((new Date()).getTime()) + "_1.png";
                    try {
                        MokedActivity.uploadImage(mokedActivity, mokedActivity.firstImageUri, name5);
                    } catch (IOException e) { e.printStackTrace(); return 0; }
                } else {name5 = "";}
                String name6;
                if (mokedActivity.secondImageUri != null) {
                    name6 = ((new Date()).getTime()) + "_2.png";
                    try {
                        MokedActivity.uploadImage(mokedActivity, mokedActivity.secondImageUri, name6);
                    } catch (IOException e) { e.printStackTrace(); return 0; }
                } else {name6 = "";}

                String name7;
                if (mokedActivity.thirdImageUri != null) {
                    name7 = ((new Date()).getTime()) + "_3.png";
                    try {
                        MokedActivity.uploadImage(mokedActivity, mokedActivity.thirdImageUri, name7);
                    } catch (IOException e) { e.printStackTrace(); return 0; }
                } else {name7 = "";}
                String name8;
                if (mokedActivity.fourthImageUri != null) {
                    name8 = ((new Date()).getTime()) + "_4.png";
                    try {
                        MokedActivity.uploadImage(mokedActivity, mokedActivity.fourthImageUri, name8);
                    } catch (IOException e) { e.printStackTrace(); return 0; }
                } else {name8 = "";}

                // Image URLs sit under the current year/month path
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
                // The date is read in the fixed Asia/Jerusalem zone, so near a month boundary the
                // path follows that zone's date rather than the device's.
                int y = cal.get(Calendar.YEAR);
                // Calendar months are zero-based, so 1 is added and the value is padded to two
                // digits; for example, March gives "03".
                String m = String.format("%02d", cal.get(Calendar.MONTH) + 1);
                // Only slots that uploaded get the full path; slots without an image keep an empty
                // name, so their img fields are sent blank.
                if (!name5.equals("")) {
                    name5 = "https://uploads.vendor.example/client-site.example" + "/" + y + "/" + m + "/" + name5;
                }
                if (!name6.equals("")) {
                    name6 = "https://uploads.vendor.example/client-site.example" + "/" + y + "/" + m + "/" + name6;
                }
                if (!name7.equals("")) {
                    name7 = "https://uploads.vendor.example/client-site.example" + "/" + y + "/" + m + "/" + name7;
                }
                if (!name8.equals("")) {
                    name8 = "https://uploads.vendor.example/client-site.example" + "/" + y + "/" + m + "/" + name8;
                }
                SharedPreferences prefs2 = AppPrefs.getPreferences(this.activity.activity);
                HttpRequester httpRequester = new HttpRequester(5);
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("username", "USERNAME_PLACEHOLDER");
                params2.put("userpass", "PASSWORD_PLACEHOLDER");
                params2.put("fname", prefs2.getString("fname", ""));
                params2.put("lname", prefs2.getString("lname", ""));
                params2.put("phone", prefs2.getString("phone", ""));
                params2.put("home", prefs2.getString("home", ""));
                params2.put("street", prefs2.getString("street", ""));
                params2.put("city", prefs2.getString("city", ""));
                params2.put("email", prefs2.getString("email", ""));
                // cityId is sent as text, and as "0" when no city was ever chosen.
                params2.put("cityId", (new StringBuilder()).append(prefs2.getInt("cityId", 0)).toString());
                params2.put("hash", AppPrefs.getToken(this.activity.activity));
                // strings[1] replaces strings[0] whenever it is non-empty; for example, ["Herzl
                // 12", "", ...] sends "Herzl 12", while a non-empty second entry would be sent
                // instead.
                String address = (String) strings[0];
                if (!strings[1].equals("")) {
                    address = (String) strings[1];
                }
                params2.put("address", address);
                params2.put("houseNumber", (String) strings[2]);
                params2.put("des", (String) strings[3]);
                params2.put("img1", name5);
                params2.put("img2", name6);
                params2.put("img3", name7);
                params2.put("img4", name8);
                // This is a blocking POST of the report, which runs on the background thread.
                JSONObject json = httpRequester.post(mokedActivity.baseUrl + "app/report.php", params2);
                Log.d("Create Response", json.toString());
                int success2 = 0;
                String message = "";
                try {
                    // As in the settings save, user_hash is stored as moked_hash before success is
                    // read, so if user_hash is missing the success value is skipped and the task
                    // returns 0.
                    message = message + json.getString("user_hash");
                    SharedPreferences.Editor editor = AppPrefs.getPreferences(mokedActivity.activity).edit();
                    editor.putString("moked_hash", message);
                    editor.commit();
                    success2 = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return success2;
        }
    }
    /**
     * Runs on the main thread. Mode 0 sets addressInput only for a non-empty result, so failed
     * lookups keep the current text; the other modes dismiss loadingDialog and then show a toast.
     */
    @Override
    public void onPostExecute(Object result) {
        String message;
        switch (mode) {
            case 0:
                message = (String) result;
                if (!(message.equals(""))) {
                    EditText addressField = this.activity.findViewById(R.id.addressInput);
                    addressField.setText(message);
                }
                break;

                default:
                    this.activity.loadingDialog.dismiss(Boolean.TRUE);
                    // Only 1 counts as sent and closes the report screen; 0, whether from a failed
                    // upload or from parsing, keeps the screen open.
                    if ((Integer) result == 1) {
                        message = "פניתך נשלחה בהצלחה!";
                        Toast toast = Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                        toast.show();
                        this.activity.finish();
                    } else {
                        message = "התרחשה שגיאה, אנא נסה שנית מאוחר יותר";
                        Toast toast = Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
    }
    /**
     * Only mode 1 shows loadingDialog; mode 0 runs without it because each location update starts
     * it.
     */
    @Override
    public void onPreExecute() {
        switch (mode) {
            case 1:
                super.onPreExecute();
                this.activity.loadingDialog.show();
                break;
            default:
                super.onPreExecute();
        }
    }
}
