package base;

import android.app.Activity;

/**
 * The base of every screen.
 */
public class ActivityRef extends Activity {
}
