/*
 * Filters CityActivity's full city list by the search text as the user types, stores the matches
 * in filteredCities and shows them with showCities.
 */
package app.melvivel.handlers;

import android.widget.SearchView;

import caldavex.melvivel.CityActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CitySearchListener implements SearchView.OnQueryTextListener {
    public final CityActivity cityActivity;
    public CitySearchListener(CityActivity cityActivity){
        this.cityActivity = cityActivity;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }
    @Override
    public boolean onQueryTextChange(String text) {
        // Empty text restores the full list instead of filtering it.
        if (!text.equals(""))
        {
            ArrayList<JSONObject> arrayList = new ArrayList<>();
            for (int i = 0; i < cityActivity.cities.length; i++) {
                try {
                    // Matching is a case-sensitive substring test on c_name, so "ha" matches any
                    // name that contains "ha"; entries without c_name are logged and skipped.
                    if (cityActivity.cities[i].getString("c_name").contains(text)) {
                        arrayList.add(cityActivity.cities[i]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cityActivity.filteredCities = new JSONObject[arrayList.size()];
            arrayList.toArray(cityActivity.filteredCities);
            CityActivity.showCities(this.cityActivity, this.cityActivity.filteredCities);
        } else {
            CityActivity.showCities(this.cityActivity, this.cityActivity.cities);
        }
        return false;
    }
}
