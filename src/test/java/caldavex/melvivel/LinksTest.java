/*
 * Tests how links are routed. MainActivity's web view client maps URLs to app screens, and event
 * links become calendar-editor intents built from event data fetched from the server.
 * BrowserActivity shows page titles and handles file choosing. WebbrowserActivity handles tel,
 * mailto, geo and "blank" links and loads the rest itself. @Before starts the server and stores
 * moked_hash, so MainActivity launches as registered and starts no settings screen, which keeps
 * nextStarted free for the link under test.
 */
package caldavex.melvivel;

import static caldavex.melvivel.Screens.launch;
import static caldavex.melvivel.Screens.nextStarted;
import static caldavex.melvivel.Screens.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    MainActivity main;

    @Before
    public void registeredMainScreen() throws Exception {
        Screens.startServer();
        prefs().edit().putString("moked_hash", "h").commit();
        main = launch(MainActivity.class, new Intent());
    }

    /**
     * Hands the URL to shouldOverrideUrlLoading and returns the next started intent, or null when
     * the URL stays in the web view.
     */
    Intent follow(Activity activity, WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        return nextStarted();
    }

    /** The shadow web view's title is its current history entry. */
    static void finishPage(WebView webView, String title) {
        // onPageFinished is fired after the entry is pushed because the title is read when the
        // page finishes. The fixed URL passed here plays no part in the assertions.
        shadowOf(webView).pushEntryToHistory(title);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.portal.example/a");
    }

    @Test
    public void eachLinkFormReachesItsScreen() {
        // Each row pairs a URL with the activity it should open. Portal paths and council paths
        // lead to app screens, and an unknown host falls through to WebbrowserActivity.
        String[][] links = {
            {"https://www.portal.example/moked", MokedUserActivity.class.getName()},
            {"https://www.portal.example/trouble/?app=1", TroubleActivity.class.getName()},
            {"https://www.council.example/app/settings", SettingsActivity.class.getName()},
            {"https://www.council.example/news/?id=4", BrowserActivity.class.getName()},
            {"https://elsewhere.example/page", WebbrowserActivity.class.getName()},
        };
        for (String[] link : links) {
            Intent intent = follow(main, main.webView, link[0]);
            // The URL is the assertion message, so a failure names the row that broke.
            assertEquals(link[0], link[1], intent.getComponent().getClassName());
        }
        // An external URL is passed on unchanged as the "url" extra.
        assertEquals("https://elsewhere.example/page", follow(main, main.webView, "https://elsewhere.example/page").getStringExtra("url"));
    }

    @Test
    public void eventLinkOpensTheCalendarEditor() throws Exception {
        // The first result is discarded. The editor intent is started only after Screens.idle lets
        // the event fetch finish, so nextStarted is read again.
        Intent editor = follow(main, main.webView, "https://www.portal.example/event?id=1");
        Screens.idle();
        editor = nextStarted();
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        // The expected milliseconds come from SimpleDateFormat in the JVM default time zone, so
        // the app must read the event time in that same zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-06-01 20:30").getTime(), editor.getLongExtra("beginTime", 0));
        assertEquals("ערב שירה", editor.getStringExtra("title"));
        assertEquals("היכל התרבות", editor.getStringExtra("eventLocation"));

        // AppPrefs.openUrl reaches the same event handling without going through the web view.
        AppPrefs.openUrl(main, "https://www.portal.example/event?id=2");
        Screens.idle();
        editor = nextStarted();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-07-15 12:00").getTime(), editor.getLongExtra("beginTime", 0));
        // The title must arrive with a literal ampersand.
        assertEquals("שוק איכרים & יריד", editor.getStringExtra("title"));

        // An unknown event id starts nothing and shows the save-failure toast instead.
        AppPrefs.openUrl(main, "https://www.portal.example/event?id=99");
        Screens.idle();
        assertNull(nextStarted());
        assertEquals("לא ניתן לשמור את האירוע ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserShowsThePageTitleAndClosesOnAnEmptyOne() {
        BrowserActivity browser = launch(BrowserActivity.class, new Intent().putExtra("url", "https://www.portal.example/a"));
        assertEquals("https://www.portal.example/a", shadowOf(browser.webView).getLastLoadedUrl());
        finishPage(browser.webView, "עמוד");
        assertEquals("עמוד", ((TextView) browser.toolbar.findViewById(R.id.toolbarTitle)).getText().toString());
        finishPage(browser.webView, "");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserDeliversThePickedFileOrNull() {
        BrowserActivity browser = launch(BrowserActivity.class, new Intent().putExtra("url", "https://www.portal.example/a"));
        // A one-cell array lets the lambda store the value the callback receives.
        Uri[][] answers = new Uri[1][];
        // With null params the browser starts a chooser for a result.
        shadowOf(browser.webView).getWebChromeClient().onShowFileChooser(browser.webView, value -> answers[0] = value, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(browser).getNextStartedActivityForResult().intent.getAction());
        Uri picked = Uri.parse("content://media/1");
        // Request code 1 with data passes a one-element array holding that URI to the callback.
        browser.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers[0]);

        shadowOf(browser.webView).getWebChromeClient().onShowFileChooser(browser.webView, value -> answers[0] = value, null);
        // A cancel passes null. The second cancel, with no callback waiting, must return without
        // throwing.
        browser.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(answers[0]);
        browser.onActivityResult(1, Activity.RESULT_CANCELED, null);

        // A PDF accept type leads to a chooser that wraps ACTION_OPEN_DOCUMENT with that type.
        // createIntent returns null here, so the activity must build the intent itself.
        shadowOf(browser.webView).getWebChromeClient().onShowFileChooser(browser.webView, value -> answers[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"application/pdf"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent documents = shadowOf(browser).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.getAction());
        assertEquals("application/pdf", documents.getType());
    }

    @Test
    public void webBrowserRoutesSpecialLinksAndLoadsTheRest() {
        WebbrowserActivity web = launch(WebbrowserActivity.class, new Intent().putExtra("url", "https://elsewhere.example/"));
        // tel links open the dialer.
        assertEquals(Intent.ACTION_DIAL, follow(web, web.webView, "tel:035551234").getAction());
        // A mailto with subject and body query parameters becomes a chooser whose inner intent
        // carries them as extras.
        Intent mail = follow(web, web.webView, "mailto:a@b.example?subject=Hi&body=Text").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
        // A plain mailto becomes a chooser around ACTION_SENDTO with the mailto URI unchanged and
        // no subject.
        Intent chooser = follow(web, web.webView, "mailto:info@council.example");
        mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:info@council.example"), mail.getData());
        assertNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A "blank" parameter that holds a URL opens that URL outside the app. When it does not
        // ("1"), the whole link is opened. geo links open with their URI, and an ordinary https
        // link is loaded in the web view with nothing started.
        assertEquals(Uri.parse("https://out.example/x"), follow(web, web.webView, "https://elsewhere.example/?blank=https://out.example/x").getData());
        assertEquals(Uri.parse("https://elsewhere.example/doc?blank=1"), follow(web, web.webView, "https://elsewhere.example/doc?blank=1").getData());
        assertEquals(Uri.parse("geo:32.1,34.8"), follow(web, web.webView, "geo:32.1,34.8").getData());
        assertNull(follow(web, web.webView, "https://elsewhere.example/next"));
        assertEquals("https://elsewhere.example/next", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void webBrowserToolbarAndRefresh() {
        WebbrowserActivity web = launch(WebbrowserActivity.class, new Intent().putExtra("url", "https://elsewhere.example/"));
        // The back arrow's drawable follows canGoBack each time a page finishes.
        ImageView back = web.toolbarView.findViewById(R.id.back);
        shadowOf(web.webView).setCanGoBack(true);
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "https://elsewhere.example/");
        assertEquals(R.drawable.arrow_left, shadowOf(back.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        shadowOf(web.webView).getWebChromeClient().onReceivedTitle(web.webView, "כותרת");
        assertEquals("כותרת", Screens.text(web, R.id.Toolbar_tv_title));
        shadowOf(web.webView).setCanGoBack(false);
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "https://elsewhere.example/");
        assertEquals(R.drawable.arrow_left_disabled, shadowOf(back.getDrawable()).getCreatedFromResId());

        // The refresh listener is read by reflection from the library's private field, so this
        // test depends on that field's name.
        SwipeRefreshLayout refresh = web.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // A refresh sets busy and reloads exactly once.
        assertTrue(web.busy);
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());

        // webBackBtn closes the whole activity rather than going back in history.
        web.toolbarView.findViewById(R.id.webBackBtn).performClick();
        assertTrue(web.isFinishing());
    }
}
