package jp.co.sellalix.app.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.felicanetworks.mfc.Felica;

import stubs.keystore.AndroidKeyStore;
import stubs.server.LocalServer;

/**
 * The application as Robolectric runs it in the tests (it takes a class named Test + the manifest's
 * application class): the local server and the device key store are up before SEJApplication.onCreate
 * registers the device, and the FeliCa service binds as on a device that has it (its stand-in reports no chip).
 */
public class TestSEJApplication extends SEJApplication {
    @Override
    public void onCreate() {
        LocalServer.start();
        AndroidKeyStore.install();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, Felica.class), new Felica().onBind(null));
        super.onCreate();
    }
}
