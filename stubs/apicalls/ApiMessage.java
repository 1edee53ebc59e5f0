package apicalls;

import clientapi.ApiClient;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: one call for the manager's handler, with its call id.
 */
public final class ApiMessage {
    public final TaskFunction task;
    public final int id;
    public final ApiClient client;

    public ApiMessage(TaskFunction task, int id, ApiClient client) {
        this.task = task;
        this.id = id;
        this.client = client;
    }
}
