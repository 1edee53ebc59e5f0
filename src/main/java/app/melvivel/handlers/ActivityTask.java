/*
 * Runs one of three background jobs, chosen by the mode given at construction, and each job
 * belongs to one screen. Mode 1 posts the stored profile from SharedPreferences to the register
 * endpoint for SettingsActivity. Mode 0 fetches the city list for CityActivity. Any other mode
 * reverse-geocodes a Location with the platform Geocoder for Trouble2Activity. onPreExecute shows
 * the screen's loading view, doInBackground does the network or geocoder work off the main thread,
 * and onPostExecute dismisses that view and acts on the result. Each branch casts activity to the
 * screen type that matches its mode, so the two must agree.
 */
package app.melvivel.handlers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import caldavex.melvivel.CityActivity;
import caldavex.melvivel.SettingsActivity;
import caldavex.melvivel.Trouble2Activity;
import network.HttpRequester;
import prefs.AppPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityTask extends AsyncTask {
    /**
     * The screen this task works for; it is public and not final so that a caller of the
     * no-argument constructor can assign it.
     */
    public Activity activity;
    /**
     * Picks the branch in all three callbacks: 1 saves settings, 0 loads cities, and any other
     * value geocodes.
     */
    public final int mode;
    /**
     * Chooses the geocoding branch (mode 2) and leaves activity null for the caller to set before
     * execute.
     */
    public ActivityTask(){
        this.mode = 2;
    }
    public ActivityTask(Activity activity, int mode){
        this.mode = mode;
        this.activity = activity;
    }
    /**
     * Returns an Integer success flag in mode 1, a JSONObject[] or null in mode 0, and a String
     * address in other modes; onPostExecute casts the result according to the same mode.
     */
    @Override
    public Object doInBackground(Object[] strings) {
        switch (mode){
            case 1:
                strings = (String[]) strings;
                SettingsActivity settingsActivity = (SettingsActivity) activity;
                SharedPreferences prefs = AppPrefs.getPreferences(settingsActivity.self);
                HttpRequester requester = new HttpRequester(5);
                HashMap<String, String> params = new HashMap<>();
                params.put("username", "USERNAME_PLACEHOLDER");
                params.put("userpass", "PASSWORD_PLACEHOLDER");
                // Each profile field falls back to an empty string, and cityId falls back to 0,
                // when the user never saved it, so the request always carries every key.
                params.put("fname", prefs.getString("fname", ""));
                params.put("lname", prefs.getString("lname", ""));
                params.put("phone", prefs.getString("phone", ""));
                params.put("home", prefs.getString("home", ""));
                params.put("email", prefs.getString("email", ""));
                params.put("street", prefs.getString("street", ""));
                params.put("city", prefs.getString("city", ""));
                // Concatenating with an empty string turns the stored int into text; for example,
                // 42 becomes "42".
                params.put("cityId", "" + prefs.getInt("cityId", 0));
                params.put("hash", AppPrefs.getToken(settingsActivity.self));
                // This is a blocking POST, which is acceptable because this method runs on the
                // background thread.
                JSONObject json = requester.post(settingsActivity.baseUrl + "app/register.php", params);
                Log.d("Create Response", json.toString());
                // success stays 0 unless the response parses, and onPostExecute treats 0 as
                // failure.
                int success = 0;
                String message = "";
                try {
                    // user_hash is read before success, so if user_hash is missing the
                    // JSONException skips both the saved hash and the success value, and 0 is
                    // returned.
                    message = message + json.getString("user_hash");
                    SharedPreferences.Editor editor = AppPrefs.getPreferences(settingsActivity.self).edit();
                    editor.putString("moked_hash", message);
                    // commit writes synchronously, which is acceptable on this background thread.
                    editor.commit();
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return success;
            case 0:
                strings = (String[]) strings;
                CityActivity cityActivity = (CityActivity) activity;
                // The requester is kept on the activity rather than in a local variable.
                cityActivity.httpRequester = new HttpRequester(5);
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("userpass", "PASSWORD_PLACEHOLDER");
                params2.put("username", "USERNAME_PLACEHOLDER");
                Log.d("url", cityActivity.baseUrl + "app/get.cities.php");
                JSONObject json2 = cityActivity.httpRequester.post(cityActivity.baseUrl + "app/get.cities.php", params2);
                Log.d("Create Response", json2.toString());
                // cities is reset first, so a response without items returns null, and
                // onPostExecute then skips showing the list.
                cityActivity.cities = null;
                try {
                    JSONArray objectsJSON = json2.getJSONArray("items");
                    // The array is sized from the response; for example, 3 items give
                    // cities[0..2]. If a later item fails to parse, the array stays assigned with
                    // null slots from that index on.
                    cityActivity.cities = new JSONObject[objectsJSON.length()];
                    for (int i = 0; i < objectsJSON.length(); i++) {
                        JSONObject object = objectsJSON.getJSONObject(i);
                        cityActivity.cities[i] = object;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("error Response", "1");
                }
                return cityActivity.cities;
            default:
                // Only the first Location is used.
                Location[] params3 = (Location[]) strings;
                String address = "לא ידוע";
                Trouble2Activity activity3 = (Trouble2Activity) activity;
                // Addresses come back in the device's default locale.
                Geocoder geocoder = new Geocoder(activity3, Locale.getDefault());

                Location loc = params3[0];
                List<Address> addresses = null;

                try {
                    // Asks for at most one match.
                    addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                } catch (IOException ioException) {
                    //catch network or other I/O problems
                    Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                    address = "IO Exception trying to get address";
                    ioException.printStackTrace();
                    // On an I/O failure the English error text is returned, and
                    // Trouble2Activity.address keeps its previous value.
                    return address;
                } catch (IllegalArgumentException illegalArgumentException) {
                    //catch invalid latitude or longitude values
                    Log.e("LocationSampleActivity", "Illegal arguments " + Double.toString(loc.getLatitude()) + " , " + Double.toString(loc.getLongitude()) + " passed to address service");
                    illegalArgumentException.printStackTrace();
                    // Invalid coordinates keep the default "unknown" text and leave address
                    // unchanged.
                    return address;
                }

                if (addresses != null && addresses.size() > 0) {
                    Address firstAddress = addresses.get(0);
                    // Uses the first address line and appends the locality after a comma when it
                    // is present; for example, "12 Main St" with locality "Town" gives "12 Main
                    // St, Town".
                    address = firstAddress.getAddressLine(0);
                    String addressInfo = "";
                    if (firstAddress.getLocality() != null && !firstAddress.getLocality().equals("")) {
                        addressInfo = firstAddress.getLocality();
                        address += ", " + addressInfo;
                    }
                    // This is a static field, so it holds the latest geocode of any task instance.
                    Trouble2Activity.address = address;
                } else {
                    // address gets the Hebrew placeholder, while the returned value is an
                    // English message.
                    Trouble2Activity.address = "לא ידוע";
                    address = "No address found";
                }
                return address;
        }
    }
    /**
     * Runs on the main thread, which is why the loading views are dismissed and the Toasts are
     * shown here.
     */
    @Override
    public void onPostExecute(Object result) {
        switch (mode) {
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) activity;
                // The view is dismissed before the outcome is checked, so it closes on both
                // success and failure.
                settingsActivity.loadingView.dismiss(Boolean.TRUE);
                // Only a success value of exactly 1 closes the settings screen; any other value,
                // including the default 0, shows the error toast and leaves the screen open.
                if ((Integer) result == 1) {
                    Toast toast = Toast.makeText(settingsActivity.getApplicationContext(), "הפרטים עודכנו בהצלחה!", Toast.LENGTH_SHORT);
                    toast.show();
                    settingsActivity.finish();
                } else {
                    Toast toast = Toast.makeText(settingsActivity.getApplicationContext(), "התרחשה שגיאה, אנא נסה שנית מאוחר יותר", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case 0:
                result = (JSONObject[]) result;
                CityActivity cityActivity = (CityActivity) activity;
                cityActivity.loadingView.dismiss(Boolean.TRUE);
                // A null array means the fetch or parse failed, and showCities is then skipped.
                if ((JSONObject[]) result != null) {
                    CityActivity.showCities(cityActivity, (JSONObject[]) result);
                }
                break;
            default:
                result = (String) result;
                // The geocode result is only printed; it is passed back through
                // Trouble2Activity.address.
                System.out.println(result);
        }
    }
    /**
     * Runs on the main thread before doInBackground; the two network modes show their screen's
     * loading view, which onPostExecute dismisses.
     */
    @Override
    public void onPreExecute() {
        switch (mode) {
            case 1:
                super.onPreExecute();
                SettingsActivity settingsActivity = (SettingsActivity) activity;
                settingsActivity.loadingView.show();
             break;
             case 0:
                CityActivity cityActivity = (CityActivity) activity;
                cityActivity.loadingView.show();
            break;
            default:
                super.onPreExecute();
        }
    }
}
