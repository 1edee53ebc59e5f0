/*
 * Handles page events for a WebView. Every link is handed to AppPrefs.openUrl instead of loading
 * in the view. The refresh spinner runs from page start until the page finishes. After each page,
 * cookies are synced, the optional title is updated, and the MainActivity loading screen is
 * hidden.
 */
package app.melvivel.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import caldavex.melvivel.MainActivity;
import caldavex.melvivel.R;
import prefs.AppPrefs;

public final class BrowserViewClient extends WebViewClient {
    public final Activity activity;
    public final SwipeRefreshLayout refreshLayout;
    /**
     * When true, each finished page's title becomes the activity title.
     */
    public final Boolean updateTitle;

    public BrowserViewClient(SwipeRefreshLayout refreshLayout, Boolean updateTitle, Activity activity) {
        this.refreshLayout = refreshLayout;
        this.updateTitle = updateTitle;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppPrefs.openUrl(this.activity, url);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Writes the current cookies to storage after every finished page.
        CookieSyncManager.getInstance().sync();
        refreshLayout.setRefreshing(false);
        if (this.updateTitle)
            activity.setTitle(view.getTitle());

        if (activity instanceof MainActivity) {
            View loadingScreen = activity.findViewById(R.id.Main_loading_screen);
            loadingScreen.setVisibility(View.GONE);
        }

        // Any URL containing ".pdf", such as ".../file.pdf?x=1", turns pull-to-refresh off, and
        // nothing in this class turns it back on.
        if (url.contains(".pdf")) {
            refreshLayout.setEnabled(false);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        refreshLayout.setRefreshing(true);
    }
}
