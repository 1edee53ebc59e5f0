/*
 * Dispatches clicks on the report screen's buttons by mode. Modes 3 to 6 mark which of the four
 * image slots gets the next picked image and then open the image-source dialog. Modes 1 and 2
 * close the screen, mode 0 opens MokedUserActivity for an update, and any other value submits the
 * form.
 */
package app.melvivel.handlers;

import android.content.Intent;
import android.view.View;

import caldavex.melvivel.MokedActivity;
import caldavex.melvivel.MokedUserActivity;

public final class MokedButtonListener implements View.OnClickListener {
    public final MokedActivity activity;
    public final int mode;

    public MokedButtonListener(MokedActivity activity, int mode){
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        switch (this.mode){
            // Modes 6 down to 3 map to slots four down to one; each case sets one flag and clears
            // the other three, so exactly one slot waits for the image chosen in the dialog.
            case 6:
                this.activity.awaitingFirstImage = false;
                this.activity.awaitingSecondImage = false;
                this.activity.awaitingThirdImage = false;
                this.activity.awaitingFourthImage = true;
                this.activity.showImageSourceDialog();
                break;
            case 5:
                this.activity.awaitingFirstImage = false;
                this.activity.awaitingSecondImage = false;
                this.activity.awaitingThirdImage = true;
                this.activity.awaitingFourthImage = false;
                this.activity.showImageSourceDialog();
                break;
            case 4:
                this.activity.awaitingFirstImage = false;
                this.activity.awaitingSecondImage = true;
                this.activity.awaitingThirdImage = false;
                this.activity.awaitingFourthImage = false;
                this.activity.showImageSourceDialog();
                break;
            case 3:
                this.activity.awaitingFirstImage = true;
                this.activity.awaitingSecondImage = false;
                this.activity.awaitingThirdImage = false;
                this.activity.awaitingFourthImage = false;
                this.activity.showImageSourceDialog();
                break;
            case 2:
                this.activity.finish();
                break;
            case 1:
                this.activity.finish();
                break;
            case 0:
                // The intent is built from MokedActivity's activity field, and isUpdate=true is
                // passed for MokedUserActivity to read.
                Intent intent = new Intent(this.activity.activity, MokedUserActivity.class);
                intent.putExtra("isUpdate", true);
                this.activity.activity.startActivity(intent);
                break;
            default:
                // Any mode outside 0 to 6 submits the form.
                this.activity.submitForm();
        }
    }
}
