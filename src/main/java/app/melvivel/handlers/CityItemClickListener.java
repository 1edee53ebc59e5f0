/*
 * Saves the tapped city's name and id to SharedPreferences and then closes the city picker.
 */
package app.melvivel.handlers;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import caldavex.melvivel.CityActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CityItemClickListener implements AdapterView.OnItemClickListener{
    public final CityActivity cityActivity;
    public final SharedPreferences preferences;
    /**
     * position indexes this array directly, so it must be the same array the list adapter is
     * displaying.
     */
    public final JSONObject[] cities;

    public CityItemClickListener(CityActivity cityActivity, SharedPreferences preferences, JSONObject[] cities){
        this.cityActivity = cityActivity;
        this.preferences = preferences;
        this.cities = cities;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject[] objectsArray = this.cities;
        SharedPreferences.Editor editor = this.preferences.edit();
        try {
            Log.d("string",objectsArray[position].getString("c_name"));
            editor.putString("city", objectsArray[position].getString("c_name"));
            // c_id arrives as a string and is parsed to an int, so "17" becomes 17; a non-numeric
            // id throws NumberFormatException, which this catch does not handle.
            editor.putInt("cityId", Integer.parseInt(objectsArray[position].getString("c_id")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit runs even after a JSONException, so anything put before the failure is saved; for
        // example, the city name may be saved without its id.
        editor.commit();
        this.cityActivity.finish();
    }
}
