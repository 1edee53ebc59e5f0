/*
 * Handles a choice in one of two dialogs, chosen by mode. In mode 0 the tapped item of the
 * image-source dialog opens MokedActivity's camera (index 0) or gallery (index 1). Any other mode
 * opens the system location settings from Trouble2Activity.
 */
package app.melvivel.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import caldavex.melvivel.MokedActivity;
import caldavex.melvivel.Trouble2Activity;

public final class DialogChoiceListener implements android.content.DialogInterface.OnClickListener {
    public final Activity activity;

    public final int mode;

    public DialogChoiceListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            default:
                // The result of the settings screen comes back to Trouble2Activity under request
                // code 99.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((caldavex.melvivel.Trouble2Activity) this.activity).startActivityForResult(intent, 99);
                break;
         case 0:
            MokedActivity mokedActivity = (MokedActivity) this.activity;
            // Any other index does nothing.
            if (which == 0) {
                mokedActivity.openCamera();
            } else if (which == 1) {
                mokedActivity.openGallery();
            }
            break;
        }
    }
}
