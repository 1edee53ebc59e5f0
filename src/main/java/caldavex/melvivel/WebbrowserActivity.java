/*
 * Hosts an in-app browser that opens the URL passed in the "url" Intent extra. onCreate builds a
 * toolbar with three navigation buttons, adds a loading overlay and sets up the WebView with
 * JavaScript. It also connects a swipe-to-refresh container, and only then loads the page. Button,
 * refresh and page events go to handler classes that receive this activity, so they can reach its
 * public fields webView, toolbarView and loadingDialog. The back key steps back through WebView
 * history before closing the screen.
 */
package caldavex.melvivel;

import app.melvivel.handlers.BrowserChromeClient;
import app.melvivel.handlers.PageWebViewClient;
import app.melvivel.handlers.BrowserNavListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import dialogs.LoadingDialog;

public class WebbrowserActivity extends Activity {

    public Boolean busy = false;
    public WebView webView;
    /**
     * Set to this in onCreate, as a public reference that other code holding this screen can read.
     */
    public WebbrowserActivity activity;
    public View toolbarView;

    public LoadingDialog loadingDialog;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onBackPressed() {
        // Back first moves through the pages visited in the WebView, and finishes the activity
        // only once no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webbrowser);

        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())
        ).build());

        // add custom toolbar view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        LayoutInflater layoutInflater = getLayoutInflater();
        toolbarView = layoutInflater.inflate(R.layout.custom_toolbar_web,null);
        toolbar.addView(toolbarView);

        ImageView toolbarBackBtn = (ImageView) toolbarView.findViewById(R.id.webBackBtn);
        // Each BrowserNavListener gets a code for its action: 0, 1 and 2 for the three toolbar
        // buttons, and 14 for pull-to-refresh below.
        toolbarBackBtn.setOnClickListener(new BrowserNavListener(this, 0));

        ImageView toolbarBackToMainBtn = (ImageView) toolbarView.findViewById(R.id.back);
        toolbarBackToMainBtn.setOnClickListener(new BrowserNavListener(this, 1));

        ImageView toolbarBackBeforeBtn = (ImageView) toolbarView.findViewById(R.id.forward);
        toolbarBackBeforeBtn.setOnClickListener(new BrowserNavListener(this, 2));

        Intent intent = getIntent();
        final String url = intent.getStringExtra("url");

        activity = this;

        // add loading dialog
        loadingDialog = new LoadingDialog(this, "טוען...");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootLayout);
        // The loading view is placed inside the root layout, so it appears over the page, not as a
        // separate window.
        rl.addView((RelativeLayout) loadingDialog.view);

        // set webview
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new BrowserChromeClient(this, 1));

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new BrowserNavListener(this, 14));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The swipe layout is passed in so page events can end the refresh animation. This client
        // is set before loadUrl, so the first page load already goes through it.
        webView.setWebViewClient(new PageWebViewClient(this, swipeRefreshLayout));
        webView.loadUrl(url);
    }
}
