/*
 * Adapter that shows each JSON city object as one row of the city_item_row layout, displaying its
 * c_name field.
 */
package app.melvivel.handlers;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import caldavex.melvivel.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class CityListAdapter extends BaseAdapter {
    public Activity activity;
    public JSONObject[] cities;
    @Override
    public int getCount() {
        // The count is read straight from the array, so cities must be assigned before the list
        // asks for it.
        return cities.length;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = new View(activity);
        rowView = inflater.inflate(R.layout.city_item_row, null);
        TextView city = rowView.findViewById(R.id.city);
        try {
            String temp = cities[position].getString("c_name");
            // c_name may contain HTML entities or tags; Html.fromHtml decodes them to plain text,
            // so "&amp;" is shown as "&".
            city.setText(Html.fromHtml(temp).toString());
            city.setGravity(Gravity.CENTER_VERTICAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
