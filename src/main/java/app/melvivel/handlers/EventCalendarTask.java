package app.melvivel.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import caldavex.melvivel.R;
import network.HttpRequester;
import org.json.JSONException;
import org.json.JSONObject;
import dialogs.LoadingDialog;

/**
 * Fetches one event by id and opens the calendar editor prefilled with it. self must be set before
 * execute(), since onPreExecute already uses it.
 */
public final class EventCalendarTask extends AsyncTask<String, Void, JSONObject> {
    public Activity self;
    public LoadingDialog progressOverlay;


    @Override
    public JSONObject doInBackground(String... data) {
        // get passed event ID
        String id = data[0];
        // add the credentials and the event ID to the request params
        HttpRequester jsonParser = new HttpRequester(5);
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "YOUR_USERNAME");
        params.put("userpass", "YOUR_PASSWORD");
        params.put("id", id);

        // send those params with HttpRequester to the events endpoint
        // and log the request (it runs in the background)
        Log.d("events", "url: https://www.council-portal.example/get.events.php");
        Log.d("events", "id: " + id);
        // response is a JSON object containing the event's information
        JSONObject json = jsonParser.post("https://www.council-portal.example/get.events.php", params);
        // log the response to the console for debug purposes
        Log.d("Create Response", json.toString());
        return json;
    }

    // show a loading indicator while fetching information from the server
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // show the loading overlay
        progressOverlay = new LoadingDialog(self, "טוען תמונות...");
        // add the view to the root layout so it will be displayed on top of the activity's content.
        RelativeLayout mainlayout = self.findViewById(R.id.Main_rl_root);
        // Main_rl_root must exist in self's layout for the overlay to be added.
        mainlayout.addView((RelativeLayout) progressOverlay.view);
    }

    @Override
    public void onPostExecute(JSONObject json) {
        // The overlay is marked loaded before parsing, so it clears on both success and failure.
        progressOverlay.dismiss(Boolean.TRUE);
        // open the calendar editor prefilled with the event
        try {
            JSONObject obj = json.getJSONObject("item");
            // set hour to 12:00 if empty
            String eHour = obj.getString("e_hour");
            // An empty hour defaults to noon so the date string still parses.
            if (eHour.equals(""))
                eHour = "12:00";
            // prepare our date value and pass it to the intent in milliseconds
            String str = obj.getString("e_date") + " " + eHour;
            // The pattern must match the joined string, for example a yyyy-MM-dd date, a space,
            // then "14:30". It is parsed in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String datestring = str;
            Date date = format.parse(datestring);
            long startDate = date.getTime();

            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(Intent.ACTION_EDIT);

            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", startDate);
            intent.putExtra("allDay", false);
            intent.putExtra("rrule", "FREQ=YEARLY");
            // Start equals end, so the event has zero length, and the rule repeats it yearly.
            intent.putExtra("endTime", startDate);
            // Place and name arrive as HTML and are flattened to plain text, so "&amp;" becomes
            // "&".
            intent.putExtra("eventLocation", Html.fromHtml(obj.getString("e_place")).toString());
            intent.putExtra("title", Html.fromHtml(obj.getString("e_name")).toString());
            self.startActivity(intent);
            // This toast shows as soon as the editor is launched.
            Toast.makeText(self, "האירוע נשמר ללוח השנה שלך", Toast.LENGTH_SHORT).show();

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            Toast.makeText(self, "לא ניתן לשמור את האירוע ללוח השנה שלך", Toast.LENGTH_SHORT).show();
        }
    }
}
