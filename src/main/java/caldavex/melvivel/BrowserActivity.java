/*
 * Shows one web page in a WebView under a custom header, taking the address from the launching
 * intent's "url" extra. onCreate wires the header's back control and title to
 * BrowserButtonListener, hands the WebView to AppPrefs.setupWebView and then loads the page. The
 * back key and goBackOrFinish walk the WebView history before closing the screen. File picks come
 * back through onActivityResult, which hands them to the callback held in
 * AppPrefs.filePathCallback and then clears it. setTitle copies any title into the header text.
 */
package caldavex.melvivel;

import app.melvivel.handlers.BrowserButtonListener;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BrowserActivity extends Activity {

    public Toolbar toolbar;
    public WebView webView;
    public BrowserActivity self;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation, so the Calligraphy
        // font settings reach this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        
        self = this; // passed to the web view setup

        // FontAdaptor definition
        // Replaces the shared ViewPump each time this activity is created, with the same single
        // interceptor as the other screens.
        ViewPump.init(ViewPump.builder().addInterceptor(
            new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            )
        ).build());

        // Setup the toolbar (header)
        toolbar = findViewById(R.id.toolbar);
        View view = getLayoutInflater().inflate(R.layout.header, null);
        toolbar.addView(view);
        final TextView headerTitle = toolbar.findViewById(R.id.toolbarTitle);
        final View goBack = toolbar.findViewById(R.id.goBack);
        // One listener class serves both views; they are told apart by the second argument, 0 for
        // the back control and 1 for the title.
        goBack.setOnClickListener(new BrowserButtonListener(this, 0));
        headerTitle.setOnClickListener(new BrowserButtonListener(this, 1));

        // Null when the intent carries no "url" extra; the value goes straight to loadUrl.
        final String urlAddress = getIntent().getStringExtra("url");
        // Placeholder header text, overwritten whenever setTitle is called.
        headerTitle.setText("טוען...");

        webView = findViewById(R.id.webView);
        // The third argument is true here and false in MainActivity; its effect is decided inside
        // AppPrefs.setupWebView.
        AppPrefs.setupWebView(webView, self, true);
        webView.loadUrl(urlAddress);
    }

    @Override
    public final void onBackPressed() {
        goBackOrFinish();
    }

    public final void goBackOrFinish() {
        // Back steps through the WebView's history first, and the activity is finished only when
        // there is nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("temp", "temp");
        // Stays null unless a file was picked, so a cancelled or failed pick still answers the
        // callback, with null.
        Uri[] results = null;
        super.onActivityResult(requestCode, resultCode, intent);
        // With no pending chooser callback there is nothing to deliver, so the result is ignored.
        if (AppPrefs.filePathCallback == null) {
            return;
        }
        //Check if response is positive
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{ Uri.parse(dataString)};
                }
            }
        }
        // Clearing the callback after delivery means a later result returns early unless a new
        // callback has been stored.
        AppPrefs.filePathCallback.onReceiveValue(results);
        AppPrefs.filePathCallback = null;

    }

    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);
        // A title equal to the empty String finishes the activity; the header text below is still
        // set afterwards.
        if (title.equals("")) {
            this.finish();
        }

        TextView headerTitle = toolbar.findViewById(R.id.toolbarTitle);
        headerTitle.setText(title);
    }
}
