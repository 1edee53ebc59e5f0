/*
 * Checks how the app starts, using Robolectric. The Application's onCreate sets up the push
 * client. The splash screen turns an incoming link into a "link" extra for MainActivity.
 * MainActivity loads the council page with the town and alert, and sends an unregistered user on
 * to settings. Back must be pressed twice to exit, and a tapped notification reopens MainActivity.
 * Each test reads started intents in order through Screens.nextStarted, so the order of launches
 * and reads must match the order in which the code starts activities.
 */
package caldavex.melvivel;

import static caldavex.melvivel.Screens.launch;
import static caldavex.melvivel.Screens.nextStarted;
import static caldavex.melvivel.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.melvivel.handlers.NotificationOpenedLauncher;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import push.PushClient;
import push.PushHolder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The Robolectric application is cast to Melvivel, so the manifest's application class must be
     * that type or this field fails at construction.
     */
    final Melvivel app = (Melvivel) RuntimeEnvironment.getApplication();
    /**
     * The push client is shared through PushHolder, and the tests assert on the fields it records:
     * appId, click listeners and the permission flag.
     */
    final PushClient push = PushHolder.client.getValue();

    @Test
    public void applicationStartsThePushClient() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted before onCreate so that the empty list checked below proves
        // start-up cleared it.
        notifications.notify(1, new Notification());
        app.onCreate();

        assertEquals(app.getString(R.string.onesignal_app_id), push.appId);
        // Only the most recently added click listener is checked, so listeners registered earlier
        // in the list don't fail the test.
        assertTrue(push.notifications.clickListeners.get(push.notifications.clickListeners.size() - 1) instanceof NotificationOpenedLauncher);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(push.notifications.permissionRequested);
    }

    @Test
    public void splashTurnsADeepLinkIntoAPortalLink() {
        // A portal path gains "/?app=1", so "/news/5" becomes "/news/5/?app=1" in the extra.
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/news/5")));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://www.portal.example/news/5/?app=1", main.getStringExtra("link"));

        // A "url" query parameter that points back to the portal host replaces the link with its
        // value.
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.portal.example/?url=https://www.portal.example/y")));
        assertEquals("https://www.portal.example/y", nextStarted().getStringExtra("link"));
        // A "url" parameter that names another host is dropped and the extra is an empty string.
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.portal.example/?url=https://evil.example/x")));
        assertEquals("", nextStarted().getStringExtra("link"));
        // An intent with no data still opens MainActivity, with an empty string rather than null
        // as the link.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("", nextStarted().getStringExtra("link"));
    }

    @Test
    public void mainPageCarriesTownAndAlertAndAsksForRegistration() {
        // The stored cityId 5 is expected to appear as "cityId=5" in the loaded page address.
        prefs().edit().putInt("cityId", 5).commit();
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("alertId", "7")
                .putExtra("link", "https://www.portal.example/news/5/?app=1"));
        // The "link" extra is not what the web view loads: it loads the council app page, with
        // version, city and alert id as query parameters.
        assertEquals("https://www.council.example/app/?app_version=1.08&cityId=5&alertId=7",
                shadowOf(main.webView).getLastLoadedUrl());
        // The shadow web view does not call its client itself, so onPageFinished is fired by hand
        // to hide the loading screen and run the follow-up steps.
        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.Main_loading_screen).getVisibility());
        // Without moked_hash, a finished page starts SettingsActivity first, then a second
        // activity carrying the portal link as its "url" extra, in that order.
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("https://www.portal.example/news/5/?app=1", nextStarted().getStringExtra("url"));

        // Once moked_hash is stored, MainActivity starts nothing on launch, so the next started
        // intent is null.
        prefs().edit().putString("moked_hash", "abc").commit();
        launch(MainActivity.class, new Intent());
        assertEquals(null, nextStarted());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // The first press only shows the warning toast and keeps the activity open.
        main.onBackPressed();
        assertEquals("לחץ פעם נוספת על חזור ליציאה", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Idling two seconds lets the window expire, so the next press only warns again, and the
        // third press right after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappedNotificationOpensMainWithLinkAndAlert() throws Exception {
        // The payload keys "url" and "alert_id" are expected to become the extras "link" and
        // "alertId".
        push.notifications.fireClick(new JSONObject().put("url", "https://www.portal.example/a").put("alert_id", "9"));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://www.portal.example/a", main.getStringExtra("link"));
        assertEquals("9", main.getStringExtra("alertId"));

        // A null payload still opens MainActivity, with both extras as empty strings.
        push.notifications.fireClick(null);
        main = nextStarted();
        assertEquals("", main.getStringExtra("link"));
        assertEquals("", main.getStringExtra("alertId"));
    }
}
