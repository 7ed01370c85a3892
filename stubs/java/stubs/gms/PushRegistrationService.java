// Stand-in for Google Play services' push registration (a device service; the JVM host has none): the service
// that the Firebase libraries bind with the action com.google.android.c2dm.intent.REGISTER in the Play services
// package. It answers each registration request with a new random token for the app instance that asks.
// The test application installs it before the app starts.
package stubs.gms;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import java.security.SecureRandom;

public class PushRegistrationService extends Service {

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::register));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** Replies to the request (arg1 is its id) with "data": {"registration_id": instance id + ":" + random}. */
    private boolean register(Message request) {
        byte[] random = new byte[96];
        new SecureRandom().nextBytes(random);
        Bundle result = new Bundle();
        result.putString("registration_id", request.getData().getBundle("data").getString("appid") + ":"
                + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.getData().putBundle("data", result);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
