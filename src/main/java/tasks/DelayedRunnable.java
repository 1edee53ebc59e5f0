package tasks;

import caldavex.melvivel.MainActivity;

/**
 * Work posted to run later. Kind 2 ends MainActivity's two-press exit window.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Every kind takes this branch, so target must be a MainActivity.
            default:
                ((MainActivity) target).backPressedOnce = false;
        }
    }
}
