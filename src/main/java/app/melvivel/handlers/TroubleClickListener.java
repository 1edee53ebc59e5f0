/*
 * Handles the buttons of TroubleActivity by action code. Codes 0 and 1 close the screen, and any
 * other code validates the contact form and moves on. The six fields are read and checked in
 * order, then stored in the shared preferences under keys equal to their view id names. After
 * that, Trouble2Activity starts and this screen finishes.
 */
package app.melvivel.handlers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import caldavex.melvivel.R;
import caldavex.melvivel.Trouble2Activity;
import caldavex.melvivel.TroubleActivity;
import prefs.AppPrefs;

public final class TroubleClickListener implements View.OnClickListener {
   public final int action;
   public final TroubleActivity activity;

   public TroubleClickListener(TroubleActivity activity, int action) {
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
         default:
            // The fields are looked up by the ids that TroubleActivity fills.
            View v = this.activity.findViewById(R.id.etFName);
            String fname = ((EditText)v).getText().toString();
            v = this.activity.findViewById(R.id.etLName);
            String lname = ((EditText)v).getText().toString();
            v = this.activity.findViewById(R.id.etPhone);
            String phone = ((EditText)v).getText().toString();
            v = this.activity.findViewById(R.id.etContactPhone1);
            String contactPhone1 = ((EditText)v).getText().toString();
            v = this.activity.findViewById(R.id.etContactPhone2);
            String contactPhone2 = ((EditText)v).getText().toString();
            v = this.activity.findViewById(R.id.etContactPhone3);
            String contactPhone3 = ((EditText)v).getText().toString();
            // The first empty required field wins, checked as first name, last name, own phone,
            // then the first contact phone. Contacts 2 and 3 may be empty and are stored as empty
            // strings.
            if (fname.length() == 0) {
               Toast.makeText(this.activity.getApplicationContext(), "אנא מלא את שמך הפרטי", Toast.LENGTH_SHORT).show();
            } else if (lname.length() == 0) {
               Toast.makeText(this.activity.getApplicationContext(), "אנא מלא את שם משפחתך", Toast.LENGTH_SHORT).show();
            } else if (phone.length() == 0) {
               Toast.makeText(this.activity.getApplicationContext(), "אנא הזן מספר טלפון נייד שלך", Toast.LENGTH_SHORT).show();
            } else if (contactPhone1.length() == 0) {
               Toast.makeText(this.activity.getApplicationContext(), "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות", Toast.LENGTH_SHORT).show();
            } else {
               // The preferences and the next start go through the static TroubleActivity.instance
               // instead of this.activity, so that field must be set while this screen is showing.
               SharedPreferences.Editor edit = AppPrefs.getPreferences(TroubleActivity.instance).edit();
               edit.putString("etFName", fname);
               edit.putString("etLName", lname);
               edit.putString("etPhone", phone);
               edit.putString("etContactPhone1", contactPhone1);
               edit.putString("etContactPhone2", contactPhone2);
               edit.putString("etContactPhone3", contactPhone3);
               // commit is synchronous, so the values are written before Trouble2Activity is
               // started.
               edit.commit();
               Intent i = new Intent(this.activity.getApplicationContext(), Trouble2Activity.class);
               TroubleActivity.instance.startActivity(i);
               // Because this form finishes, going back from Trouble2Activity skips it; that
               // screen's action 0 restarts the form instead.
               this.activity.finish();
            }
      }

   }
}
