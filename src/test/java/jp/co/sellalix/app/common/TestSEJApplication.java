package jp.co.sellalix.app.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.felicanetworks.mfc.Felica;

import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.Robolectric;

import jp.co.sellalix.app.service.SEJFirebaseMessagingService;

import stubs.gms.PushRegistrationService;
import stubs.keystore.AndroidKeyStore;
import stubs.server.LocalServer;

/**
 * The application as Robolectric runs it in the tests (it takes a class named Test + the manifest's
 * application class): the local server and the device key store are up before SEJApplication.onCreate
 * registers the device, the FeliCa service binds as on a device that has it (its stand-in reports no chip), and
 * Play services is installed with the push registration service that the Firebase libraries bind for the token;
 * the app's messaging service binds as the system binds it, so that the library hands it the new token.
 * The manifest's content providers (the SDKs' start-up providers) are created before onCreate, highest initOrder
 * first, as Android does on start; Robolectric would create one only when a resolver first asks for its authority.
 */
public class TestSEJApplication extends SEJApplication {
    @Override
    public void onCreate() {
        LocalServer.start();
        AndroidKeyStore.install();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, Felica.class), new Felica().onBind(null));
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 212418000;
        shadowOf(getPackageManager()).installPackage(gms);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(gms.packageName),
                new ComponentName(gms.packageName, PushRegistrationService.class.getName()), new PushRegistrationService().onBind(null));
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(getPackageName());
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(event, new ComponentName(this, SEJFirebaseMessagingService.class),
                Robolectric.setupService(SEJFirebaseMessagingService.class).onBind(event));
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo p : providers) Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
