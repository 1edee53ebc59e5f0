package tasks;

/**
 * Told when a {@link PendingTask} completes by being canceled.
 */
public interface CancelListener {
    /**
     * Takes no argument: the listener is only told that cancellation happened.
     */
    void onCanceled();
}
