package register;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for Google Play services' register service, the host that app.location.wrap's
 * MessengerIpcClient talks to (not on these machines; see README): a Messenger service that
 * answers each request, under the request's id, with a copy of the data it was sent.
 */
public final class RegisterService extends Service implements Handler.Callback {

    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean handleMessage(Message request) {
        Message reply = Message.obtain();
        reply.what = request.what;
        reply.setData(new Bundle(request.getData()));
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            Log.w("RegisterService", "the client is gone", e);
        }
        return true;
    }
}
