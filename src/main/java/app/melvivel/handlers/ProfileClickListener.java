/*
 * Handles the buttons of the MokedUserActivity profile screen by action code. Codes 0 and 1 close
 * the screen, 2 opens CityActivity, and any other code validates and saves the form. Saving reads
 * seven fields and checks them in a fixed order, showing a toast for the first one that fails.
 * Only when every check passes are six values written to the shared preferences and the screen
 * closed.
 */
package app.melvivel.handlers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import caldavex.melvivel.CityActivity;
import caldavex.melvivel.MokedActivity;
import caldavex.melvivel.MokedUserActivity;
import caldavex.melvivel.R;
import prefs.AppPrefs;

public final class ProfileClickListener implements View.OnClickListener {
   public final int action;
   public final MokedUserActivity activity;

   public ProfileClickListener(MokedUserActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   public final void onClick(View view) {
      switch(this.action) {
         case 0:
            this.activity.finish();
            break;
         case 1:
            this.activity.finish();
            break;
         case 2:
            // CityActivity opens on top without finishing this screen, so going back returns to
            // the form.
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
      input = (EditText)this.activity.findViewById(R.id.settings_homenumber_edittext);
      String home = input.getText().toString();
      input = (EditText)this.activity.findViewById(R.id.settings_city_edittext);
      String city = input.getText().toString();
      input = (EditText)this.activity.findViewById(R.id.settings_street_edittext);
      String street = input.getText().toString();
      input = (EditText)this.activity.findViewById(R.id.settings_email_edittext);
      String email = input.getText().toString();
      // The checks stop at the first failure: first and last name must be non-empty, and the phone
      // needs at least 7 characters ("123456" fails, "1234567" passes). City must also be
      // non-empty.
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
         SharedPreferences.Editor edit = prefs.edit();
         edit.putString("fname", fname);
         edit.putString("lname", lname);
         edit.putString("phone", phone);
         edit.putString("home", home);
         edit.putString("street", street);
         edit.putString("email", email);
         // commit writes synchronously, so the values are stored before any next screen starts.
         edit.commit();
         // When isUpdate is false, MokedActivity is started before this screen finishes; when it
         // is true, the screen just closes.
         if (!this.activity.isUpdate) {
            Intent intent = new Intent(this.activity.self, MokedActivity.class);
            this.activity.self.startActivity(intent);
         }

         this.activity.finish();
      } else {
         Toast.makeText(this.activity.getApplicationContext(), "אנא הזן כתובת מייל תקינה", Toast.LENGTH_SHORT).show();
      }

   }
}
