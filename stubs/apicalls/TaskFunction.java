package apicalls;

import clientapi.ApiClient;
import tasks.TaskSource;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: runs a registration and completes its task with the outcome.
 */
public final class TaskFunction {
    public final RegisterInfo info;
    public final TaskSource source;

    public TaskFunction(RegisterInfo info, TaskSource source) {
        this.info = info;
        this.source = source;
    }

    public void run(ApiClient client) {
        try {
            info.register.register(client);
            source.setResult(null);
        } catch (RuntimeException e) {
            source.setException(e);
        }
    }
}
