package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import caldavex.melvivel.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric (see README): the application is made from the
 * manifest, the launcher activity gets the deep link given on the command line (none by default),
 * each screen it opens is opened in turn, and each screen is printed with the URL its web view
 * loaded, then the screen left showing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * The link is passed to start() through a system property because JUnit builds the test class
     * itself and hands it no arguments. Each failure's trace is printed, and the exit code is 1 if
     * start failed.
     */
    public static void main(String[] args) {
        System.setProperty("app.link", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Request.method(AppHost.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String link = System.getProperty("app.link", "");
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // An empty link opens the launcher activity. Any other link opens whatever activity in
        // this package handles it as a VIEW intent.
        Intent next = link.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app);
        // The class is made explicit so it can be loaded below. If no activity matches, this line
        // throws a NullPointerException.
        next.setClassName(app, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        Activity showing = null;
        // Screens are opened breadth first: a screen's started intents wait behind those queued
        // before them.
        ArrayDeque<Intent> pending = new ArrayDeque<>(Collections.singleton(next));
        while (!pending.isEmpty()) {
            Intent intent = pending.poll();
            // A started intent must name its component, or this line throws a
            // NullPointerException.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            View webView = screen.findViewById(R.id.webView);
            System.out.println("screen: " + screen.getClass().getName()
                    + (webView instanceof WebView ? "  url: " + shadowOf((WebView) webView).getLastLoadedUrl() : ""));
            // A screen that finished during its own setup is never reported as showing. The last
            // unfinished screen is the one reported.
            showing = screen.isFinishing() ? showing : screen;
            // Robolectric hands the screens that this one started back newest first.
            List<Intent> started = new ArrayList<>();
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Inserting each one at the front puts them back in the order they were started.
                started.add(0, next);
            }
            pending.addAll(started);
        }
        System.out.println("showing: " + (showing == null ? "none" : showing.getClass().getName()));
    }
}
