/*
 * Runs under Robolectric. Each test points the REGISTER bind at a chosen binder, sends requests
 * through a fresh MessengerIpcClient, and then drains the main looper so connection callbacks and
 * replies run. Timeouts fire on the client's scheduler instead, so that test waits on a latch. The
 * parcel tests write the safe-parcel layout with ParcelWriter and read it back through the
 * holders' creators.
 */
package app.location.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import register.RegisterService;
import tasks.PendingTask;
import writer.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class MessengerIpcClientTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same action and package that RequestQueue binds with.
     */
    final Intent register = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");

    @Before
    public void newClient() {
        // Clears the singleton, so getInstance builds a new client and queue for each test.
        MessengerIpcClient.instance = null;
    }

    /**
     * Makes bindService for the register intent succeed and deliver this binder.
     */
    void host(IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(register,
                new ComponentName("com.google.android.gms", "register.RegisterService"), binder);
    }

    void hostTheService() {
        host(Robolectric.setupService(RegisterService.class).onBind(register));
    }

    /** A service that never answers. */
    void hostASilentService() {
        // A plain Handler with no callback does nothing with a message, so no request ever gets a
        // reply.
        host(new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    }

    /**
     * The id becomes the message's what, and "s" plus the id lets a test check which request the
     * reply data belongs to.
     */
    PendingTask send(int id) {
        Bundle data = new Bundle();
        data.putString("sender", "s" + id);
        return MessengerIpcClient.getInstance(app).send(new IpcRequest(id, data));
    }

    static void idle() {
        // Runs what is posted to the main looper: the service connection callback and the reply
        // handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theServiceReplyCompletesTheTask() {
        hostTheService();
        PendingTask task = send(1);
        LatchCallback callback = new LatchCallback();
        task.addOnSuccessListener(DirectExecutor.directExecutor, callback);
        idle();
        // Zero means the success callback has already run.
        assertEquals(0, callback.latch.getCount());
        assertEquals("s1", ((Bundle) task.getResult()).getString("sender"));
    }

    @Test
    public void disconnectFailsThePendingRequest() {
        hostASilentService();
        PendingTask task = send(2);
        // After idling, the request is pending, so the disconnect has something to fail.
        idle();
        ((RequestQueue) MessengerIpcClient.instance.requestQueue).onServiceDisconnected(null);
        assertTrue(task.getException() instanceof IpcException);
    }

    @Test
    public void timeoutFailsTheRequest() throws Exception {
        hostASilentService();
        ((RequestQueue) MessengerIpcClient.getInstance(app).requestQueue).timeoutMillis = 10;
        PendingTask task = send(3);
        LatchCallback callback = new LatchCallback();
        task.addOnFailureListener(DirectExecutor.directExecutor, callback);
        idle();
        // The timer fires on the scheduler thread, not the main looper, so the test waits instead
        // of idling.
        assertTrue(callback.latch.await(5, TimeUnit.SECONDS));
        assertTrue(task.getException() instanceof IpcException);
    }

    @Test
    public void afterAQueueClosesTheNextSendGoesThroughANewOne() {
        hostTheService();
        send(4);
        idle();
        // Once request 4 is answered, this queue has nothing left and has closed.
        Object closed = MessengerIpcClient.instance.requestQueue;
        PendingTask task = send(5);
        idle();
        // A closed queue refuses request 5, so the client must have made a new queue for it.
        assertNotSame(closed, MessengerIpcClient.instance.requestQueue);
        assertTrue(task.isSuccessful());
    }

    @Test
    public void holdersRoundTripThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new IntentHolder(new Intent("a.b").putExtra("k", "v")).writeToParcel(parcel, 0);
        MessengerHolder messenger = new MessengerHolder(new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        messenger.writeToParcel(parcel, 0);
        // The two holders are read back in the order they were written.
        parcel.setDataPosition(0);
        IntentHolder intent = IntentHolder.CREATOR.createFromParcel(parcel);
        assertEquals("v", intent.intent.getStringExtra("k"));
        assertEquals(messenger, MessengerHolder.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void unknownFieldIsSkipped() {
        Parcel parcel = Parcel.obtain();
        // 20293 is the object id that readHeaderEnd requires.
        int start = ParcelWriter.beginObject(parcel, 20293);
        // An id the reader doesn't know; its size lets it be skipped.
        ParcelWriter.writeParcelable(parcel, 7, new Intent("unknown"), 0);
        // The test expects id 1 to be read as the held intent.
        ParcelWriter.writeParcelable(parcel, 1, new Intent("a.b"), 0);
        ParcelWriter.finishObject(parcel, start);
        parcel.setDataPosition(0);
        assertEquals("a.b", IntentHolder.CREATOR.createFromParcel(parcel).intent.getAction());
    }

    @Test
    public void badObjectHeaderThrows() {
        Parcel parcel = Parcel.obtain();
        // Id 42 isn't 20293, so reading the header throws.
        ParcelWriter.finishObject(parcel, ParcelWriter.beginObject(parcel, 42));
        parcel.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> IntentHolder.CREATOR.createFromParcel(parcel));
    }
}
