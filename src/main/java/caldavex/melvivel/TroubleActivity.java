/*
 * Shows the distress-contact form and fills each field from the saved preferences. The keys
 * etFName, etLName and etPhone, plus the three contact-phone keys, are the same ones
 * Trouble2Activity.sendLocationSms reads. A missing key fills an empty field. The back button,
 * title and submit button each get a TroubleClickListener, and a numeric code tells it which
 * action to take.
 */
package caldavex.melvivel;

import app.melvivel.handlers.TroubleClickListener;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TroubleActivity extends Activity {

    /**
     * Set in onCreate to the current screen, and used right away as the context for reading
     * preferences.
     */
    public static TroubleActivity instance;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trouble);
        instance = this;

        // Installs the ViewPump interceptor that applies the default Hebrew font to inflated views
        // with the fontPath attribute. The wrapping in attachBaseContext is what lets it act on
        // this screen.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())
        ).build());

        // set custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        LayoutInflater layoutInflater = getLayoutInflater();
        View customView = layoutInflater.inflate(R.layout.custom_toolbar1,null);
        toolbar.addView(customView);

        final TextView toolbarTitle = (TextView) customView.findViewById(R.id.tvTitle);
        toolbarTitle.setText("לחצן מצוקה");

        View toolbarBackBtn = customView.findViewById(R.id.backBtn);
        // The codes are 0 for back, 1 for the title and 2 for submit.
        toolbarBackBtn.setOnClickListener(new TroubleClickListener(this, 0));
        toolbarTitle.setOnClickListener(new TroubleClickListener(this, 1));

        Button submitBtn = (Button) findViewById(R.id.btnSubmit);
        submitBtn.setOnClickListener(new TroubleClickListener(this, 2));

        // fill details from app settings
        SharedPreferences settings = AppPrefs.getPreferences(instance);
        EditText etFName = (EditText) findViewById(R.id.etFName);
        EditText etLName = (EditText) findViewById(R.id.etLName);
        EditText etPhone = (EditText) findViewById(R.id.etPhone);

        EditText etContactPhone1 = (EditText) findViewById(R.id.etContactPhone1);
        EditText etContactPhone2 = (EditText) findViewById(R.id.etContactPhone2);
        EditText etContactPhone3 = (EditText) findViewById(R.id.etContactPhone3);

        // An empty default means a fresh install shows blank fields instead of failing.
        etFName.setText(settings.getString("etFName", ""));
        etLName.setText(settings.getString("etLName", ""));
        etPhone.setText(settings.getString("etPhone", ""));

        etContactPhone1.setText(settings.getString("etContactPhone1", ""));
        etContactPhone2.setText(settings.getString("etContactPhone2", ""));
        etContactPhone3.setText(settings.getString("etContactPhone3", ""));
    }
}
