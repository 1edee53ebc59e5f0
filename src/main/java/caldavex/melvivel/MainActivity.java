/*
 * Hosts the main web content in a WebView, loaded from baseUrl with the app version, saved city id
 * and any alert id as query parameters. A separate "link" extra is opened through
 * AppPrefs.openUrl. Each resume sends the user to SettingsActivity while no token is stored. The
 * back key walks WebView history first, then needs a second press to leave the app.
 */
package caldavex.melvivel;

import tasks.DelayedRunnable;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends Activity {

    public MainActivity self;
    public WebView webView;

    /**
     * Static, so each onCreate overwrites it and other classes can read it.
     */
    public static String baseUrl;

    /**
     * Set by the first back press once there is no history left; a second press while it is true
     * exits.
     */
    public boolean backPressedOnce = false;

    @Override
    public final void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            if (this.backPressedOnce) {
                super.onBackPressed();
            } else {

                this.backPressedOnce = true;
                Toast.makeText(this, "לחץ פעם נוספת על חזור ליציאה", Toast.LENGTH_SHORT).show();

                // Posts DelayedRunnable kind 2 to run on this thread after 2000 ms.
                new Handler().postDelayed(new DelayedRunnable(2, this), 2000);
            }

        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // An empty token opens SettingsActivity on every resume until one is stored.
        if (AppPrefs.getToken(this.self).equals("")) {
            Intent intent = new Intent(this.self, SettingsActivity.class);
            this.self.startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        baseUrl = "https://www.council.example/";
        this.self = this;

        // FontAdaptor definition
        ViewPump.init(ViewPump.builder().addInterceptor(
            new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            )
        ).build());

        SharedPreferences sp = AppPrefs.getPreferences(self);

        final Intent intent = this.getIntent();

        this.webView = findViewById(R.id.webView);
        AppPrefs.setupWebView(this.webView, this.self, false);

        // Example: cityId 12 and no alertId extra give
        // "app/?app_version=1.08&cityId=12&alertId=null", because a missing extra is null and
        // concatenation prints it as null. A missing cityId becomes 0.
        this.webView.loadUrl(baseUrl + "app/?app_version=1.08&cityId=" + sp.getInt("cityId", 0) + "&alertId=" + intent.getStringExtra("alertId"));

        String link = intent.getStringExtra("link");
        // Both null and empty links are skipped.
        if (link != null && !link.equals("")) {
            AppPrefs.openUrl(this.self, link);
        }
    }
}
