package tasks;

/**
 * Told when a {@link PendingTask} completes, whatever the outcome.
 */
public interface CompleteListener {
    /**
     * Receives the task itself, so the listener reads the outcome from isSuccessful, getResult or
     * getException.
     */
    void onComplete(PendingTask task);
}
