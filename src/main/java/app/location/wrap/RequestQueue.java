/*
 * Each instance binds once and moves through states 0 to 3 in that order, never back, so a closed
 * queue refuses enqueue. Every entry point is synchronized on the queue, and the private helpers
 * are only reached from inside those locked calls. Replies arrive on the main looper through
 * replyMessenger. Timeouts run on the client's scheduler and take the same lock. Both fail and
 * closeIfIdle end in close.
 */
package app.location.wrap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One connection to the messenger service. State 0 is new, 1 binding, 2 connected and 3 closed.
 * Requests wait here while it binds, then go out as Messages with a reply Messenger; a reply
 * completes the request whose id it carries. A failed bind, a disconnect or a timeout fails the
 * requests with IpcException. Once no request is left, or it has failed, the queue unbinds and
 * takes no more requests.
 */
final class RequestQueue implements ServiceConnection, Handler.Callback {

    public final MessengerIpcClient client;
    public int state = 0;
    public boolean bound;
    /**
     * Read as each request is sent, so a change affects only requests sent after it; 30000 ms is
     * 30 seconds.
     */
    public long timeoutMillis = 30000;
    public Messenger service;
    /**
     * Built on the main looper, so handleMessage runs there; every outgoing message names it as
     * replyTo.
     */
    public final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), this));
    public final ArrayDeque<IpcRequest> queued = new ArrayDeque<>();
    /**
     * Sent requests by id, waiting for a reply or a timeout; putting an id that is still pending
     * replaces the earlier entry.
     */
    public final HashMap<Integer, IpcRequest> pending = new HashMap<>();

    RequestQueue(MessengerIpcClient client) {
        this.client = client;
    }

    /**
     * Returns false only in state 3, which tells the caller this queue is finished. A bind failure
     * in state 0 still returns true, because the request was queued and fail has already completed
     * it with an exception.
     */
    synchronized boolean enqueue(IpcRequest request) {
        switch (state) {
            case 0:
                queued.add(request);
                state = 1;
                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
                intent.setPackage("com.google.android.gms");
                try {
                    // bound records that an unbindService is owed later; close checks it.
                    bound = ((Context) client.appContext).bindService(intent, this, Context.BIND_AUTO_CREATE);
                    if (!bound) {
                        fail(new IpcException("Unable to bind to service"));
                    }
                } catch (SecurityException e) {
                    fail(new IpcException("Unable to bind to service", e));
                }
                return true;
            case 1:
                queued.add(request);
                return true;
            case 2:
                queued.add(request);
                sendQueued();
                return true;
            default:
                return false;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        // A callback that arrives after a failure has closed the queue (state 3) is ignored.
        if (state != 1) {
            return;
        }
        if (binder == null) {
            fail(new IpcException("Null service connection"));
            return;
        }
        service = new Messenger(binder);
        state = 2;
        sendQueued();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        fail(new IpcException("Service disconnected"));
    }

    /**
     * A reply carries the request's id in what and the answer in its data.
     */
    @Override
    public synchronized boolean handleMessage(Message reply) {
        // A reply whose id is no longer pending, for example one that arrives after its timeout,
        // is dropped.
        IpcRequest request = pending.remove(reply.what);
        if (request != null) {
            request.completion.setResult(reply.getData());
            // Closes only once this was the last outstanding request, so requests sent close
            // together share one binding.
            closeIfIdle();
        }
        return true;
    }

    private void sendQueued() {
        while (!queued.isEmpty()) {
            final IpcRequest request = queued.poll();
            // Tracked before the send, so if send throws, the fail below also fails this request.
            pending.put(request.id, request);
            ((ScheduledExecutorService) client.scheduler).schedule(new Runnable() {
                @Override
                public void run() {
                    timeOut(request);
                }
            }, timeoutMillis, TimeUnit.MILLISECONDS);
            Message message = Message.obtain();
            message.what = request.id;
            message.setData(request.data);
            message.replyTo = replyMessenger;
            try {
                service.send(message);
            } catch (RemoteException e) {
                fail(new IpcException("Unable to send the request", e));
                // fail has cleared both collections, so stopping here leaves no request behind.
                return;
            }
        }
    }

    private synchronized void timeOut(IpcRequest request) {
        // The two-argument remove only removes this exact request, so a timer for an earlier
        // request with the same id can't fail a later one.
        if (pending.remove(request.id, request)) {
            request.completion.setException(new IpcException("Timed out waiting for response"));
            closeIfIdle();
        }
    }

    private void closeIfIdle() {
        // Only a connected queue closes when idle; while binding (state 1), requests stay queued.
        if (state == 2 && queued.isEmpty() && pending.isEmpty()) {
            close();
        }
    }

    private void fail(IpcException exception) {
        // A second failure, such as a disconnect after a timeout, does nothing.
        if (state == 3) {
            return;
        }
        // State becomes 3 before any listener is told, so a listener that enqueues on this thread
        // is refused.
        close();
        for (IpcRequest request : queued) {
            request.completion.setException(exception);
        }
        for (IpcRequest request : pending.values()) {
            request.completion.setException(exception);
        }
        queued.clear();
        pending.clear();
    }

    private void close() {
        state = 3;
        if (bound) {
            // Cleared before unbinding, so the service is unbound at most once.
            bound = false;
            ((Context) client.appContext).unbindService(this);
        }
    }
}
