/*
 * A report form filled from the saved profile. onCreate reads first and last name, phone, home
 * number, street, city and email from the "melvivelDB" preferences into their EditTexts. The
 * header's back control and title, the city field and the submit view each get a
 * ProfileClickListener, told apart by an integer kind. onResume reloads only the city field, so a
 * city saved while another screen was on top shows when the user returns.
 */
package caldavex.melvivel;

import app.melvivel.handlers.ProfileClickListener;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MokedUserActivity extends Activity {

    public MokedUserActivity self;
    /**
     * Taken from the "isUpdate" intent extra in onCreate; false when the extra is absent.
     */
    public Boolean isUpdate = false;
    public static final int NO_RESULT = 0;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moked_user);

        // FontAdaptor definition
        ViewPump.init(ViewPump.builder().addInterceptor(
            new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            )
        ).build());

        Intent intent = getIntent();
        this.isUpdate = intent.getBooleanExtra("isUpdate", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        View view = getLayoutInflater().inflate(R.layout.header, null);
        toolbar.addView(view);

        TextView headerTitle = view.findViewById(R.id.toolbarTitle);
        headerTitle.setText("דיווח למוקד");
        final View goBack = toolbar.findViewById(R.id.goBack);
        // Back control and title share ProfileClickListener as kind 0 and kind 1.
        goBack.setOnClickListener(new ProfileClickListener(this, 0));
        headerTitle.setOnClickListener(new ProfileClickListener(this, 1));

        // Must be set before onResume runs, because onResume passes it to AppPrefs.getPreferences.
        this.self = this;
        // This reads "melvivelDB" directly, in private mode, while onResume goes through
        // AppPrefs.getPreferences.
        SharedPreferences sp = getSharedPreferences("melvivelDB", Context.MODE_PRIVATE);
        EditText etFname = findViewById(R.id.settings_firstname_edittext);
        EditText etLname = findViewById(R.id.settings_lastname_edittext);
        EditText etPhone = findViewById(R.id.settings_phonenumber_edittext);
        EditText etHome = findViewById(R.id.settings_homenumber_edittext);
        EditText etStreet = findViewById(R.id.settings_street_edittext);
        EditText etCity = findViewById(R.id.settings_city_edittext);
        EditText etEmail = findViewById(R.id.settings_email_edittext);
        // Missing keys show up as empty fields.
        etFname.setText(sp.getString("fname", ""));

        etLname.setText(sp.getString("lname", ""));
        etPhone.setText(sp.getString("phone", ""));
        etHome.setText(sp.getString("home", ""));
        etStreet.setText(sp.getString("street", ""));
        etCity.setText(sp.getString("city", ""));
        etEmail.setText(sp.getString("email", ""));

        // Clicks on the city field are handled by listener kind 2.
        etCity.setOnClickListener(new ProfileClickListener(this, 2));

        // The view found here is the settings_submit_button_image one; its clicks go to listener
        // kind 3.
        TextView privacyPolicy = findViewById(R.id.settings_submit_button_image);
        privacyPolicy.setOnClickListener(new ProfileClickListener(this, 3));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the city is refreshed here, so the other fields keep whatever the user has typed.
        SharedPreferences sp = AppPrefs.getPreferences(self);
        EditText etCity = findViewById(R.id.settings_city_edittext);
        etCity.setText(sp.getString("city", ""));
    }
}
