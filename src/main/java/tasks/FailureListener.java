package tasks;

/**
 * Told when a {@link PendingTask} completes with an exception.
 */
public interface FailureListener {
    /**
     * PendingTask calls this only when the exception is not null.
     */
    void onFailure(Exception exception);
}
