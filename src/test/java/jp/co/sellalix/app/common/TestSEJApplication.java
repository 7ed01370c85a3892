package jp.co.sellalix.app.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;

import com.felicanetworks.mfc.Felica;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.Robolectric;

import jp.co.sellalix.app.service.SEJFirebaseMessagingService;

import stubs.gms.LocationService;
import stubs.gms.PushRegistrationService;
import stubs.keystore.AndroidKeyStore;
import stubs.server.LocalServer;

/**
 * The application as Robolectric runs it in the tests (it takes a class named Test + the manifest's
 * application class): the local server and the device key store are up before SEJApplication.onCreate
 * registers the device, the FeliCa service binds as on a device that has it (its stand-in reports no chip), and
 * Play services is installed with the push registration service that the Firebase libraries bind for the token
 * and the location service that the location library binds;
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
        gms.signatures = new Signature[]{playCertificate()};
        shadowOf(getPackageManager()).installPackage(gms);
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.signatures = gms.signatures;
        shadowOf(getPackageManager()).installPackage(store);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(gms.packageName),
                new ComponentName(gms.packageName, PushRegistrationService.class.getName()), new PushRegistrationService().onBind(null));
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.location.internal.GoogleLocationManagerService.START").setPackage(gms.packageName),
                new ComponentName(gms.packageName, LocationService.class.getName()), Robolectric.setupService(LocationService.class).onBind(null));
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

    /** The certificate that the Play services library finds on the Play services and Play Store packages of a device. */
    private static Signature playCertificate() {
        try {
            Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            bytes.setAccessible(true);
            certificates.setAccessible(true);
            return new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
