package caldavex.melvivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.net.BindException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.AppPrefs;
import server.StandInServer;

/**
 * What the screen tests share: the stand-in server, background tasks run in place, and the
 * screens' forms.
 */
public final class Screens {

    public static void startServer() throws Exception {
        // The static server field is set once started, so later callers in the same JVM skip a
        // second start.
        if (StandInServer.server == null) {
            try {
                StandInServer.start(443);
            } catch (BindException alreadyServing) {
                // started by an earlier test run in this JVM
            }
        }
        // With Runnable::run as the executor, a task's background work has finished by the time
        // execute returns, and results posted to the main looper run on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static SharedPreferences prefs() {
        return AppPrefs.getPreferences(RuntimeEnvironment.getApplication());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are in place
        // when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
