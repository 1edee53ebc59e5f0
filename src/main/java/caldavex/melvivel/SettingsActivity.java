/*
 * Registration and profile screen. The header text depends on whether AppPrefs holds a token, and
 * name, phone, email and city are prefilled from the shared preferences. A LoadingDialog is
 * attached to the loading layout and hidden at once. SettingsClickListener handles the back
 * control, title, city field and submit view as kinds 0 to 3. onResume refreshes the city field,
 * so a choice made on another screen appears on return.
 */
package caldavex.melvivel;

import app.melvivel.handlers.SettingsClickListener;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import dialogs.LoadingDialog;

public class SettingsActivity extends Activity {


    /**
     * Created in onCreate and attached to the layout hidden, so showing it only needs
     * setVisible(true).
     */
    public LoadingDialog loadingView;
    public SettingsActivity self;
    public String baseUrl;

    public static final int NO_RESULT = 0;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        this.baseUrl = "https://www.council.example/";

        // FontAdaptor definition
        ViewPump.init(ViewPump.builder().addInterceptor(
            new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            )
        ).build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        View view = getLayoutInflater().inflate(R.layout.header, null);
        toolbar.addView(view);

        final TextView headerTitle = view.findViewById(R.id.toolbarTitle);
        final View goBack = toolbar.findViewById(R.id.goBack);
        goBack.setOnClickListener(new SettingsClickListener(this, 0));
        headerTitle.setOnClickListener(new SettingsClickListener(this, 1));


        this.self = this;

        loadingView = new LoadingDialog(this, "שולח דיווח...");
        RelativeLayout root = findViewById(R.id.loading_layout);
        root.addView((RelativeLayout)loadingView.view);
        // Hidden right away, unlike in CityActivity, where the overlay is left as created.
        loadingView.setVisible(false);

        TextView privacyPolicy = findViewById(R.id.settings_submit_button_image);

        // An empty token selects the first header text; any stored token selects the second.
        if (AppPrefs.getToken(this.self).equals("")) {
            headerTitle.setText("הרשמה לאפליקציה");

        } else {
            headerTitle.setText("פרטים אישיים");
        }


        EditText etFname = findViewById(R.id.settings_firstname_edittext);
        EditText etLname = findViewById(R.id.settings_lastname_edittext);
        EditText etPhone = findViewById(R.id.settings_phonenumber_edittext);
        EditText etMail = findViewById(R.id.settings_email_edittext);
        EditText etCity = findViewById(R.id.settings_city_edittext);

        // Reads the same AppPrefs preferences as onResume; missing keys give empty fields.
        SharedPreferences sp = AppPrefs.getPreferences(this.self);
        etFname.setText(sp.getString("fname", ""));
        etLname.setText(sp.getString("lname", ""));
        etPhone.setText(sp.getString("phone", ""));
        etMail.setText(sp.getString("email", ""));
        etCity.setText(sp.getString("city", ""));

        // Clicks on the city field go to listener kind 2.
        etCity.setOnClickListener(new SettingsClickListener(this, 2));


        privacyPolicy.setOnClickListener(new SettingsClickListener(this, 3));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the city is refreshed, so the other fields keep their edits.
        SharedPreferences sp = AppPrefs.getPreferences(self);
        EditText etCity = findViewById(R.id.settings_city_edittext);
        etCity.setText(sp.getString("city", ""));

    }
}
