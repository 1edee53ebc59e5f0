package tasks;

/**
 * Completes its {@link PendingTask} with a result or an exception. Only the first call counts.
 */
public final class TaskSource {

    /**
     * One task per source, and it is complete after the first setResult or setException.
     */
    public final PendingTask task = new PendingTask();

    /**
     * False once the task is complete, leaving the earlier outcome in place.
     */
    public final boolean setResult(Object result) {
        return task.complete(result, null);
    }

    public final boolean setException(Exception exception) {
        return task.complete(null, exception);
    }
}
