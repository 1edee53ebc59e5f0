package tasks;

/**
 * Told when a {@link PendingTask} completes with a result.
 */
public interface SuccessListener {
    /**
     * The result may be null. PendingTask calls this whenever the exception is null.
     */
    void onSuccess(Object result);
}
