/*
 * Click listener that forwards a button press on BrowserActivity to its goBackOrFinish method.
 */
package app.melvivel.handlers;

import android.view.View;

import caldavex.melvivel.BrowserActivity;

/**
 * Every mode, including 0, calls goBackOrFinish, so the mode value currently has no effect.
 */
public final class BrowserButtonListener implements View.OnClickListener {
    /**
     * The screen whose navigation the click drives.
     */
    public final BrowserActivity browser;
    public final int mode;
    public BrowserButtonListener(BrowserActivity browser, int mode){
        this.mode = mode;
        this.browser = browser;
    }
    @Override
    public void onClick(View v) {
        switch (this.mode){
            default:
                this.browser.goBackOrFinish();
            break;
            case 0:
                this.browser.goBackOrFinish();
            break;
        }
    }
}
