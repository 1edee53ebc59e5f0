package dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import caldavex.melvivel.R;

/**
 * An inline loading overlay: a RelativeLayout with a spinner and a text, which the screen adds into
 * its own layout. Like a dialog it starts hidden; while cancelable, a tap on it hides it.
 */
public final class LoadingDialog implements View.OnClickListener {

    public final View view;
    public boolean cancelable = true;

    public LoadingDialog(Activity activity, String text) {
        // Inflated with no parent, so the root's layout params only take effect once the screen
        // adds the view.
        view = activity.getLayoutInflater().inflate(R.layout.loading_dialog, null);
        ((TextView) view.findViewById(R.id.loading_text)).setText(text);
        view.setOnClickListener(this);
        // Starts hidden, as a dialog would until show().
        setVisible(false);
    }

    public final void show() {
        setVisible(true);
    }

    /**
     * True hides the overlay and false keeps it showing.
     */
    public final void dismiss(Boolean done) {
        // Unboxes done, so a null Boolean throws.
        setVisible(!done);
    }

    public final void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space and gets no
        // taps.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public final void onClick(View v) {
        // With cancelable false, a tap does nothing. The view still consumes it, so views
        // underneath get no taps while the overlay shows.
        if (cancelable) {
            setVisible(false);
        }
    }
}
