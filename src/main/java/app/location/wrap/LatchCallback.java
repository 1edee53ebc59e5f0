/*
 * Counts down a latch on whichever task callback fires, so a thread waiting on the latch wakes on
 * cancel, success, failure or completion. The no-argument constructor makes a one-count latch, so
 * the first callback releases all waiters. A latch passed in is counted once per callback.
 */
package app.location.wrap;

import java.util.concurrent.CountDownLatch;

import tasks.CancelListener;
import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.PendingTask;
import tasks.SuccessListener;

public final class LatchCallback implements CancelListener, SuccessListener, FailureListener, CompleteListener {

    public final CountDownLatch latch;

    public LatchCallback(CountDownLatch latch) {
        this.latch = latch;
    }

    public LatchCallback() {
        this.latch = new CountDownLatch(1);
    }

    public final void onCanceled() {
        this.latch.countDown();
    }

    public final void onSuccess(Object obj) {
        this.latch.countDown();
    }

    public final void onFailure(Exception exception) {
        this.latch.countDown();
    }

    public final void onComplete(PendingTask task) {
        this.latch.countDown();
    }

}
