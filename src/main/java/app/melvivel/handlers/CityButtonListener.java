/*
 * Click listener that closes the bound CityActivity with finish, whatever mode it was built with.
 */
package app.melvivel.handlers;

import android.view.View;

import caldavex.melvivel.CityActivity;

public final class CityButtonListener implements View.OnClickListener {
    public final CityActivity cityActivity;
    /**
     * Stored but not used to pick a different action.
     */
    public final int mode;
    public CityButtonListener(CityActivity activity, int mode){
        this.mode = mode;
        this.cityActivity = activity;
    }
    @Override
    public void onClick(View v) {
        switch (this.mode){
            default:
                this.cityActivity.finish();
            break;
            case 0:
                this.cityActivity.finish();
            break;
        }
    }
}
