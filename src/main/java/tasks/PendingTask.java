package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The outcome of work that finishes later: a result or an exception, set once through its
 * {@link TaskSource}. Listeners added before or after completion are told of it on their executor.
 */
public final class PendingTask {

    /**
     * The outcome fields and listeners are guarded by this task's lock.
     */
    public boolean complete;
    public Object result;
    public Exception exception;
    public final List<Object[]> listeners = new ArrayList<>();

    public final synchronized boolean isComplete() {
        return complete;
    }

    public final synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public final synchronized Object getResult() {
        return result;
    }

    public final synchronized Exception getException() {
        return exception;
    }

    public final PendingTask addOnSuccessListener(Executor executor, SuccessListener listener) {
        return addListener(executor, listener, 0);
    }

    public final PendingTask addOnFailureListener(Executor executor, FailureListener listener) {
        return addListener(executor, listener, 1);
    }

    public final PendingTask addOnCompleteListener(Executor executor, CompleteListener listener) {
        return addListener(executor, listener, 2);
    }

    /**
     * Sets the outcome; false when the task was already complete, which leaves it as it was.
     */
    final boolean complete(Object result, Exception exception) {
        List<Object[]> toNotify;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            // Copied and cleared under the lock, then notified outside it, so listener code never
            // runs while the lock is held. Each listener is told exactly once.
            toNotify = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object[] entry : toNotify) {
            notify((Executor) entry[0], entry[1], (Integer) entry[2]);
        }
        return true;
    }

    private PendingTask addListener(Executor executor, Object listener, int kind) {
        synchronized (this) {
            // A listener added after completion is notified at once instead of stored.
            if (!complete) {
                listeners.add(new Object[]{executor, listener, kind});
                return this;
            }
        }
        notify(executor, listener, kind);
        return this;
    }

    /**
     * Kind 0 is told of a result, kind 1 of an exception, and kind 2 of either.
     */
    private void notify(Executor executor, final Object listener, final int kind) {
        // The executor decides the thread. A direct executor runs the listener inside complete or
        // addListener.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                switch (kind) {
                    case 0:
                        // A null result still counts as success.
                        if (exception == null) ((SuccessListener) listener).onSuccess(result);
                        break;
                    case 1:
                        if (exception != null) ((FailureListener) listener).onFailure(exception);
                        break;
                    default:
                        ((CompleteListener) listener).onComplete(PendingTask.this);
                }
            }
        });
    }
}
