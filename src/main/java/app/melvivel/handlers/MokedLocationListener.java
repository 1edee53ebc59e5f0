package app.melvivel.handlers;

import android.location.Location;
import android.location.LocationListener;

import caldavex.melvivel.MokedActivity;

/**
 * The report screen's location callback: keeps each location in the activity's lastLocation and
 * turns it into the address field's text (ReportSubmitTask mode 0).
 */
public final class MokedLocationListener implements LocationListener {
    public final MokedActivity activity;
    public MokedLocationListener(MokedActivity instance){
        this.activity = instance;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Stored before the task starts, so lastLocation already holds this location when the task
        // runs.
        activity.lastLocation = location;
        // Every update starts a new task in mode 0.
        new ReportSubmitTask(activity, 0).execute(new Location[]{location});
    }
}
