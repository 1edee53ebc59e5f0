/*
 * Process-wide client that queues IPC requests and hands back the task that each request
 * completes. getInstance builds the single instance lazily under the class lock. It wires in a
 * RequestQueue, a one-thread named scheduler and the application context. send then pushes
 * requests into the current queue, and synchronizes on the instance so that queue replacement and
 * enqueueing do not interleave.
 */
package app.location.wrap;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tasks.PendingTask;
import threads.NamedThreadFactory;

public final class MessengerIpcClient {

    public static MessengerIpcClient instance;

    public Object scheduler;
    public Object appContext;
    public int state;
    public Object requestQueue;

    public static synchronized MessengerIpcClient getInstance(Context context) {

      if (instance == null) {

          ScheduledExecutorService executor = Executors.unconfigurableScheduledExecutorService(
                  Executors.newScheduledThreadPool(
                          1,
                          new NamedThreadFactory("MessengerIpcClient")
                  )
          );

          MessengerIpcClient client = new MessengerIpcClient();
          client.requestQueue = new RequestQueue(client);
          client.state = 1;
          client.scheduler = executor;
          // The application context is stored rather than the one passed in, so a short-lived
          // caller context is not held by the singleton.
          client.appContext = context.getApplicationContext();
          instance = client;
      }

      return instance;
    }

    public synchronized PendingTask send(IpcRequest ipcRequest) {

        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            Log.d("MessengerIpcClient", "Queueing " + ipcRequest.toString());
        }

        // When enqueue returns false, a new RequestQueue replaces the old one and takes the
        // request. The caller gets the same completion task either way.
        if (!((RequestQueue) requestQueue).enqueue(ipcRequest)) {
            requestQueue = new RequestQueue(this);
            ((RequestQueue) requestQueue).enqueue(ipcRequest);
        }
        return ipcRequest.completion.task;
    }

}
