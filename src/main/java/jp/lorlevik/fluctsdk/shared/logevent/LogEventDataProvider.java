/*
 * Supplies the device, app, locale, network, mediation and clock values that LogEvent.loadProvider
 * and LogEventBuilder write into events. A single process-wide instance is created on the first
 * getInstance call and then reused. Most values are read fresh from the platform on each call.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.TimeZone;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.MediationOption;
import jp.lorlevik.fluctsdk.internal.obfuscated.DebugMode;

public class LogEventDataProvider {
    @SuppressLint("StaticFieldLeak")
    private static LogEventDataProvider instance;

    @NonNull
    public static LogEventDataProvider getInstance(@NonNull Context context) {
        // An Activity is swapped for its application context so the static instance does not hold
        // the activity; other context types are stored as given. Later calls return the first
        // instance, whatever context they pass.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new LogEventDataProvider(context);
        }
        return instance;
    }

    private final Context context;

    private LogEventDataProvider(Context context) {
        this.context = context;
    }

    public String getAppVersion() {
        return DebugMode.getAppVersion(context);
    }

    public String getBundleIdentifier() {
        return context.getPackageName();
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getHardwareVersion() {
        return Build.PRODUCT;
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getMediationPlatform() {
        MediationOption mediationOption = Lorlevik.getMediationOption();
        // Null when no mediation option is set; LogEvent then stores JSONObject.NULL.
        return mediationOption != null
                ? mediationOption.getMediationPlatform().id
                : null;
    }

    public String getMediationPlatformSdkVersion() {
        MediationOption mediationOption = Lorlevik.getMediationOption();
        return mediationOption != null
                ? mediationOption.getMediationPlatformSdkVersion()
                : null;
    }

    public Long getTimeStamp() {
        // Whole seconds by integer division, e.g. 12345 ms gives 12; getMilliTimeStamp keeps
        // milliseconds for latency.
        return System.currentTimeMillis() / 1000;
    }

    public Long getMilliTimeStamp() {
        return System.currentTimeMillis();
    }

    public String getMobileCountryCode() {
        return DebugMode.getMobileCountryCode(context);
    }

    public String getNetwork() {
        return DebugMode.getNetwork(context);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSdkVersion() {
        return "9.9.3";
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
