package prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.melvivel.handlers.BrowserChromeClient;
import app.melvivel.handlers.BrowserViewClient;
import app.melvivel.handlers.EventCalendarTask;
import caldavex.melvivel.BrowserActivity;
import caldavex.melvivel.MokedUserActivity;
import caldavex.melvivel.R;
import caldavex.melvivel.SettingsActivity;
import caldavex.melvivel.TroubleActivity;
import caldavex.melvivel.WebbrowserActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The app's stored settings ("melvivelDB"), the web views' setup and the routing of their links.
 */
public final class AppPrefs {

    /**
     * The hosts whose pages the app shows in its own browser screen and whose paths open its
     * native screens.
     */
    public static final List<String> portalHosts = Arrays.asList(
            "www.portal.example", "www.council.example", "www.council-portal.example");

    /**
     * The page's one pending file chooser callback, answered by BrowserActivity.
     */
    public static ValueCallback<Uri[]> filePathCallback;

    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences("melvivelDB", Context.MODE_PRIVATE);
    }

    /**
     * The user hash that the register and report replies store; empty until registered.
     */
    public static String getToken(Context context) {
        return getPreferences(context).getString("moked_hash", "");
    }

    public static void setupWebView(WebView webView, Activity activity, boolean updateTitle) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Needs the activity's context before the web view's cookies are used.
        CookieSyncManager.createInstance(activity);
        SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.swipe_container);
        // The view client gets the screen's swipe_container layout, and updateTitle decides
        // whether page titles update the screen.
        webView.setWebViewClient(new BrowserViewClient(refreshLayout, updateTitle, activity));
        webView.setWebChromeClient(new BrowserChromeClient(activity, 0));
    }

    /**
     * A portal link whose path ends in moked, trouble or settings opens that screen, and one ending
     * in event with an id saves that event to the calendar. Other portal links open in
     * BrowserActivity, and links anywhere else in WebbrowserActivity.
     */
    public static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        // Trailing slashes are dropped, so "/moked/" matches like "/moked". A missing path becomes
        // "". Matching is by suffix, so "/xmoked" matches too.
        String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
        Class screen = BrowserActivity.class;
        // The host is checked first: a non-portal link opens WebbrowserActivity whatever its path.
        // A link with no host, such as a relative one, also lands here.
        if (!portalHosts.contains(uri.getHost())) {
            screen = WebbrowserActivity.class;
        } else if (path.endsWith("moked")) {
            screen = MokedUserActivity.class;
        } else if (path.endsWith("trouble")) {
            screen = TroubleActivity.class;
        } else if (path.endsWith("settings")) {
            screen = SettingsActivity.class;
        } else if (path.endsWith("event") && uri.getQueryParameter("id") != null) {
            EventCalendarTask task = new EventCalendarTask();
            task.self = activity;
            task.execute(uri.getQueryParameter("id"));
            // Calendar links start no screen.
            return;
        }
        Intent intent = new Intent(activity, screen);
        // Every screen gets the full original url, including any trailing slashes.
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
