/*
 * Handles the buttons of SettingsActivity by action code. Codes 0 and 1 close the screen only once
 * a token is stored, 2 opens CityActivity, and any other code validates and saves the form. A
 * valid save first tags the push user with the stored city id, then writes four fields to the
 * preferences, then starts ActivityTask with code 1.
 */
package app.melvivel.handlers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import push.PushHolder;
import caldavex.melvivel.CityActivity;
import caldavex.melvivel.R;
import caldavex.melvivel.SettingsActivity;
import prefs.AppPrefs;

public final class SettingsClickListener implements View.OnClickListener {
   public final int action;
   public final SettingsActivity activity;

   public SettingsClickListener(SettingsActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   public final void onClick(View view) {
      switch(this.action) {
         case 0:
            // An empty stored token keeps the screen open and shows a toast asking the user to
            // register first.
            if (AppPrefs.getToken(this.activity.self).equals("")) {
               Toast.makeText(this.activity.self, "אנא הירשם לאפליקציה על מנת שתוכל להמשיך", Toast.LENGTH_SHORT).show();
            } else {
               this.activity.finish();
            }
            break;
         case 1:
            if (AppPrefs.getToken(this.activity.self).equals("")) {
               Toast.makeText(this.activity.self, "אנא הירשם לאפליקציה על מנת שתוכל להמשיך", Toast.LENGTH_SHORT).show();
            } else {
               this.activity.finish();
            }
            break;
         case 2:
            // CityActivity opens on top of settings without finishing it.
            Intent intent = new Intent(this.activity.self, CityActivity.class);
            this.activity.self.startActivity(intent);
            break;
         default:
            this.handleSave();
      }

   }

   private final void handleSave() {
      EditText input = (EditText)this.activity.findViewById(R.id.settings_firstname_edittext);
      String fname = input.getText().toString();
      input = (EditText)this.activity.findViewById(R.id.settings_lastname_edittext);
      String lname = input.getText().toString();
      input = (EditText)this.activity.findViewById(R.id.settings_phonenumber_edittext);
      String phone = input.getText().toString();
      input = (EditText)this.activity.findViewById(R.id.settings_email_edittext);
      String email = input.getText().toString();
      input = (EditText)this.activity.findViewById(R.id.settings_city_edittext);
      String city = input.getText().toString();
      // The checks stop at the first failure: first and last name must be non-empty, the phone
      // needs at least 7 characters, and city must be non-empty. Email must be non-empty and match
      // Patterns.EMAIL_ADDRESS. Nothing is saved unless every check passes.
      if (fname.length() == 0) {
         Toast.makeText(this.activity.getApplicationContext(), "אנא הזן שם פרטי", Toast.LENGTH_SHORT).show();
      } else if (lname.length() == 0) {
         Toast.makeText(this.activity.getApplicationContext(), "אנא הזן שם משפחה", Toast.LENGTH_SHORT).show();
      } else if (phone.length() < 7) {
         Toast.makeText(this.activity.getApplicationContext(), "אנא הזן טלפון נייד", Toast.LENGTH_SHORT).show();
      } else if (city.length() == 0) {
         Toast.makeText(this.activity.getApplicationContext(), "אנא בחר את היישוב שלך", Toast.LENGTH_SHORT).show();
      } else if (email.length() != 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
         SharedPreferences prefs = AppPrefs.getPreferences(this.activity.self);
         // The city id comes from the preferences, not from the city text field; when no id is
         // stored it reads 0 and the tag value becomes "0".
         int cityId = prefs.getInt("cityId", 0);
         // Reads PushHolder.client with no check, so a client must already be held before saving.
         PushHolder.client.getValue().getUser().addTag("city", String.valueOf(cityId));
         SharedPreferences.Editor edit = prefs.edit();
         edit.putString("fname", fname);
         edit.putString("lname", lname);
         edit.putString("phone", phone);
         edit.putString("email", email);
         // Commit comes before ActivityTask starts, so the stored values are in place when it
         // runs.
         edit.commit();
         // Code 1 is passed to ActivityTask, which runs with no string arguments; this listener
         // does not finish the activity itself.
         new ActivityTask(this.activity, 1).execute(new String[0]);
      } else {
         Toast.makeText(this.activity.getApplicationContext(), "אנא הזן כתובת מייל תקינה", Toast.LENGTH_SHORT).show();
      }

   }
}
