package apicalls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

import clientapi.ApiClient;
import tasks.TaskSource;

/**
 * Stand-in for Google Play services' fused location client (the real one works through Google Play services on the device, which Robolectric lacks; see README), handing on to the framework's LocationManager: runs a client's calls on the main thread: message 8 carries an {@link ApiMessage} to run.
 */
public final class ApiManager implements Handler.Callback {
    public final AtomicInteger idCounter = new AtomicInteger();
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Gives the task's call the next call id.
     */
    public void attachTask(TaskSource source, int methodKey, ApiClient client) {
        idCounter.incrementAndGet();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 8) {
            return false;
        }
        ApiMessage call = (ApiMessage) message.obj;
        call.task.run(call.client);
        return true;
    }
}
