/*
 * Checked exception that carries a failure message and, optionally, the underlying cause.
 */
package app.location.wrap;

public final class IpcException extends Exception {
    public IpcException(String failure) {
        super(failure);
    }

    public IpcException(String failure, Throwable cause) {
        super(failure, cause);
    }

}
