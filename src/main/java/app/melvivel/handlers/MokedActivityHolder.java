package app.melvivel.handlers;

import caldavex.melvivel.MokedActivity;

/**
 * Keeps a MokedActivity reference together in one final field.
 */
public final class MokedActivityHolder {
    public final MokedActivity activity;
    public MokedActivityHolder(MokedActivity instance){
        this.activity = instance;
    }
}
