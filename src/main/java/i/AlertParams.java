package i;

import android.content.DialogInterface;

/**
 * What an {@link B3.AlertBuilder} puts into its dialog.
 */
public final class AlertParams {
    public CharSequence title;
    public CharSequence message;
    public int iconId;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
}
