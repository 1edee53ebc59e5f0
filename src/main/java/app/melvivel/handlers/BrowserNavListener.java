package app.melvivel.handlers;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import caldavex.melvivel.WebbrowserActivity;

/**
 * Toolbar buttons for the in-app browser: 0 closes, 1 goes back, and any other code goes forward.
 * As the pull-to-refresh listener it reloads the page.
 */
public final class BrowserNavListener implements android.view.View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public final int type;
    public final WebbrowserActivity activity;

    public BrowserNavListener(WebbrowserActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                this.handleBack();
                break;
            default:
                this.handleForward();
        }

    }

    /**
     * busy makes the page's load show the pull-to-refresh spinner instead of the overlay.
     */
    @Override
    public final void onRefresh() {
        this.activity.busy = true;
        this.activity.webView.reload();
    }

    private final void handleBack() {
        // The history checks make taps at either end of the history do nothing.
        if (this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
        }

    }

    private final void handleForward() {
        if (this.activity.webView.canGoForward()) {
            this.activity.webView.goForward();
        }

    }
}
