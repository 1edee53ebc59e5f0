package app.location.wrap;

import android.os.Bundle;

import tasks.TaskSource;

/**
 * One request to the messenger service: its id, its data, and the source that the service's
 * reply (or a failure) completes.
 */
public final class IpcRequest {

    /**
     * Matched against a reply's what. Ids should be unique among one queue's in-flight requests,
     * because the pending map keys on them.
     */
    public final int id;
    public final Bundle data;
    /**
     * Completed once, by the queue that sends the request: with the reply's data, or with an
     * IpcException.
     */
    public final TaskSource completion = new TaskSource();

    public IpcRequest(int id, Bundle data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public final String toString() {
        return "Request { id=" + id + " data=" + data + " }";
    }
}
