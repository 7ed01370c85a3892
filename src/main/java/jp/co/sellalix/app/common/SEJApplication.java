/*
 * Sets up the app's shared services and holds app-wide state for all screens. In onCreate it
 * publishes the static instance and starts Firebase, the member SDK (MbaasEnvironment), Google
 * Analytics with a crash reporter, Marketing Cloud, PayPay, the notification channel, AppsFlyer
 * and FeliCa, and it starts the install-referrer lookup. Screens then call it to send analytics
 * (each screen view or event goes to the Google Analytics tracker and to Firebase), to log in or
 * out, and to read nanaco and badge state. That state lives in one LoginInfo that most setters
 * save through AppPrefs right away. Coupons, product items and a listener list are kept only in
 * memory. Synchronized methods guard the member SDK's init state, and a lifecycle tracker counts
 * foreground activities and blocks the app when the root detector reports tampering.
 */
package jp.co.sellalix.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.felicanetworks.mfc.Felica;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import androidx.multidex.MultiDexApplication;

import app.omni.OmniRequest;
import app.security.gizmo.GizmoChecker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.ModalActivity;
import jp.co.sellalix.app.activity.SchemePushActivity;
import jp.co.sellalix.app.common.felica.FelicaConnection;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.login.LoginModeSelectFragment;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.LayoutFile;
import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;
import jp.co.sellalix.app.model.api.response.campaign.CampaignNotice;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoInfo;
import jp.co.sellalix.app.model.api.response.myseven.MileInfo;
import jp.co.sellalix.app.model.app.badge.BadgeAchieveInfo;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.model.app.member.LoginInfo;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.member.MySevenDisplaySettingInfo;
import jp.co.sellalix.app.model.app.member.PayPayDisplaySettingInfo;
import jp.co.sellalix.app.model.app.product.ProductItem;
import jp.co.sellalix.app.popinfo.PopinfoOptInReceiver;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoSettingUtils;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.dalronex.android.ext.sdk.Environment;
import jp.dalronex.android.ext.sdk.PayPay;
import jp.dalronex.android.ext.sdk.PayPayConfiguration;

import sinm.oc.mz.MbaasEnvironment;
import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.member.JigyoCompanyAppUseStatusInfo;
import sinm.oc.mz.bean.member.NanacoInfoOriginalInfo;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.bean.member.io.NanacoInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

/**
 * Acts as three Marketing Cloud callbacks: complete() receives the SDK init result,
 * onRegistrationReceived() receives registration updates once initMarketingCloud registers it, and
 * setupNotificationBuilder() builds every push notification the SDK shows.
 */
public class SEJApplication extends MultiDexApplication implements
        MarketingCloudSdk.InitializationListener,
        RegistrationManager.RegistrationEventListener,
        NotificationManager.NotificationBuilder {
    /**
     * Set at the start of onCreate. The static getResidenceCode reads it and returns null while it
     * is still unset.
     */
    static public SEJApplication instance;
    /**
     * Filled only through setResidenceCode. getResidenceCode falls back to it when AppPrefs holds
     * no member info.
     */
    protected String residenceCode;

    public interface OmniInitListener {
        public abstract void onOmniInit(boolean result);
    }

    public interface DrawerOpenListener {
        public abstract void onDrawerOpen();
    }

    public interface BadgeListener {
        public abstract void onBadgeAchieved(BadgeAchieveInfo info);
        public abstract void onBadgeChanged(boolean initialized);
    }

    public enum PushType {
        Popinfo,
        SalesForce,
    }

    public enum MemberType {
        REGULAR,
        LIGHT
    }

    /**
     * omniState starts at NO_INIT. onCreate moves it straight to INITIALIZED or INIT_ERROR.
     * initOmniSdkAsync moves NO_INIT or INIT_ERROR to INITIALIZING and then to the result, and
     * markOmniInitError forces INIT_ERROR from any state.
     */
    private enum InitState {NO_INIT, INITIALIZING, INITIALIZED, INIT_ERROR};

    private String logTag = this.getClass().getName();
    public ArrayList<ProductItem> productItems = new ArrayList<>();
    private MileInfo mileInfo = null;
    private List<CouponInfo> coupons;

    private InitState omniState = InitState.NO_INIT;
    /**
     * Holds only the most recent callback given to initOmniSdkAsync. A caller that arrives while a
     * run is in progress replaces the earlier one, so only the last caller is told the result.
     */
    private OmniInitListener omniCallback = null;

    /**
     * true means no window is open. The schedule methods set a flag to false, and a Handler sets
     * it back to true after 1500 ms (500 ms for scheduleShortSplashEnd).
     */
    private boolean splashPending = true;
    private boolean menuPending = true;
    private boolean screenPending = true;

    private boolean termsAccepted = true;

    private String serviceCode;
    private String regionCode;
    private String contactKey = null;

    public String hashedUserId = null;

    public boolean stateFlag;

    /**
     * Gates every Google Analytics and Firebase send in the send methods and the install-referrer
     * lookup. No method in this class assigns it, so it stays true.
     */
    private boolean trackingEnabled = true;

    private boolean refreshed;

    private LoginInfo loginInfo;
    private FirebaseAnalytics firebaseAnalytics;
    private List<Activity> activityList;
    /**
     * Number of resumed activities that have not stopped yet. ActivityTracker keeps it, and
     * isNotInForeground tests it against 0.
     */
    private int foregroundCount;
    private Tracker tracker;

    private Uri deepLinkUri;
    private UrlUtils.DeepLinkAction pendingDeepLinkAction;

    public GizmoChecker rootDetector;

    private PayPayConfiguration payPayConfig;

    /**
     * Subscribers for the notify methods. Each notify method picks its targets with instanceof, so
     * one object can receive several kinds of events.
     */
    private List<BaseListener> listeners = new ArrayList<>();
    private boolean popinfoStarted = false;

    /**
     * Static and shared by all callers. getMemberInfo recreates it lazily after clearMemberInfo or
     * setMemberInfo(null), so getMemberInfo never returns null.
     */
    private static MemberInfo memberInfo = new MemberInfo();

    /**
     * badgeAchieves is the latest server list from updateBadgeList. badgeMap records the badges
     * processBadges has already handled in the current pass.
     */
    private List<BadgeAchieveInfo> badgeAchieves = new ArrayList<>();
    private Map<String, BadgeAchieveInfo> badgeMap = new HashMap<>();
    private BadgeListener badgeListener;

    private boolean badgeChecking;
    private int rankType = 2;

    public void setUnusedFlag(int u) {
    }

    public static void clearMemberInfo() {
        memberInfo = null;
    }

    /**
     * Lazy creation means callers need no null check, but each call after a clear returns a new,
     * empty MemberInfo.
     */
    public static MemberInfo getMemberInfo() {
        if (memberInfo == null) {
            memberInfo = new MemberInfo();
        }
        return memberInfo;
    }

    public static void setMemberInfo(MemberInfo info) {
        memberInfo = info;
    }

    /**
     * Combines each pair of characters into one byte, the first as the high nibble. Example:
     * "1f2a" gives (1<<4)+15 = 31 and (2<<4)+10 = 42. An odd length throws
     * StringIndexOutOfBoundsException at charAt(i + 1), which encodeHash catches.
     */
    private byte[] hexToBytes(String hexStr) {
        int len = hexStr.length();
        byte[] result = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
            result[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4) + Character.digit(hexStr.charAt(i + 1), 16));
        return result;
    }

    /**
     * The conversion listener only logs. The deep-link subscription is made before start(), so any
     * deep link that AppsFlyer resolves at launch reaches handleDeepLink.
     */
    private void initAppsFlyer() {
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            // Writes each attribute of the map on its own line in one debug log entry.
            // onAppOpenAttribution below formats its map the same way.
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                StringBuilder sb = new StringBuilder();

                sb.append("AppsFlyer#onConversionDataSuccess ");

                for (String attrName : conversionData.keySet()) {
                    sb.append("\n\tattribute: ").append(attrName).append(" = ").append(conversionData.get(attrName));
                }

                Logger.logDebug(sb.toString());
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.logDebug("AppsFlyer#onConversionDataFail " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                StringBuilder sb = new StringBuilder();

                sb.append("AppsFlyer#onAppOpenAttribution ");

                for (String attrName : conversionData.keySet()) {
                    sb.append("\n\tattribute: ").append(attrName).append(" = ").append(conversionData.get(attrName));
                }
                Logger.logDebug(sb.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.logDebug("AppsFlyer#onAttributionFailure " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_device_key), conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().subscribeForDeepLink(this::handleDeepLink);
        AppsFlyerLib.getInstance().start(this);
    }

    /**
     * Only a FOUND result opens anything, and any other status is just logged. NEW_TASK is needed
     * because the activity is started from the Application context, and CLEAR_TOP reuses an
     * existing instance of the target. Any exception from parsing the value or starting the intent
     * is logged and ignored.
     */
    private void handleDeepLink(DeepLinkResult result) {
        if (result.getStatus() != DeepLinkResult.Status.FOUND) {
            Log.d("[OneLink]", "Deep link not found");
            return;
        }
        DeepLink deepLink = result.getDeepLink();
        try {
            Log.d("[OneLink]", "The DeepLink data is: " + deepLink.toString());
            Log.d("[OneLink]", "The DeepLink data is: " + deepLink.getDeepLinkValue());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink.getDeepLinkValue()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            Log.d("[OneLink]", "DeepLink data came back null. " + e.getMessage());
        }
    }

    /**
     * Splits the name at the first '?' only. Example: "shop/list?id=5" gives screen_name
     * "shop/list" and screen_name_parameter1 "?id=5". The path is cut to 100 characters.
     * parameter1 is "?" plus at most 99 query characters, and a longer query puts characters 99 to
     * 198 into parameter2. Example: a 250-character query loses its last 51 characters.
     */
    private void sendScreenViewGa4(String screenName, @Nullable String userId, @Nullable String accountType) {

        Bundle params = new Bundle();
        String screenNameShort = null;
        String screenNameParam1 = null;
        String screenNameParam2 = null;

        if (screenName != null) {
            if (screenName.contains("?")) {
                final String[] screenSplitArry = screenName.split("\\?",2);
                screenNameShort=screenSplitArry[0].substring(0, Math.min(screenSplitArry[0].length(), 100));
                params.putString("screen_name", screenNameShort );
                screenNameParam1 = "?"+screenSplitArry[1].substring(0, Math.min(screenSplitArry[1].length(), 99)); // 先頭に"?"をつけるこで+1したためここでは値を+1しない
                params.putString("screen_name_parameter1", screenNameParam1);

                if (screenSplitArry[1].length() > 99) {
                    screenNameParam2 = screenSplitArry[1].substring(99, Math.min(screenSplitArry[1].length(), 199));;
                    params.putString("screen_name_parameter2", screenNameParam2);
                }

            } else {
                screenNameShort=screenName.substring(0, Math.min(screenName.length(), 100));
                params.putString("screen_name", screenNameShort );
            }
        } else {
            params.putString("screen_name", null );
        }

        // Firebase keeps the user id and account_type property for all later events, not only this
        // screen view. An empty argument leaves the earlier value in place.
        if(!TextUtils.isEmpty(userId)) {
            firebaseAnalytics.setUserId(userId);
        }
        if(!TextUtils.isEmpty(accountType)) {
            firebaseAnalytics.setUserProperty("account_type", accountType);
        }

        Logger.logDebug("[GA4:Screen:raw] screen_name:" + screenName + " account_type:" + accountType + " UserId:" + userId);

        Logger.logDebug("[GA4:Screen] screen_name:" + screenNameShort + " screen_name_parameter1:" + screenNameParam1 + " screen_name_parameter2:" + screenNameParam2 + " account_type:" + accountType + " UserId:" + userId);

        // Sent as the standard SCREEN_VIEW event, so the screen_name key in params supplies the
        // reported screen name.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }



    /**
     * Builds the tracker from R.xml.tracker_settings and puts an UncaughtReporter in front of
     * whatever default handler exists at that moment. getTracker calls this again whenever tracker
     * is null, and each call wraps the current default handler once more.
     */
    private void initGoogleAnalytics() {
        // Get tracker.
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker_settings);
        // キャッチ時に送る為、初期化する。
        Thread.UncaughtExceptionHandler uncaughtHandler = new UncaughtReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this);
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    /**
     * Logs the crash locally and then lets ExceptionReporter send it to the tracker and pass it to
     * the wrapped original handler, so the process still ends as it would without this class.
     */
    private class UncaughtReporter extends ExceptionReporter {

        public UncaughtReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
            super(tracker, originalHandler, context);
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Logger.logDebug("■■■■■　uncaughtException!　■■■■■");
            Logger.logError(e);
            super.uncaughtException(t, e);
        }
    }

    /**
     * Category and action are always set. The label is added only when it is non-null, because a
     * null label means the hit has none.
     */
    private HitBuilders.EventBuilder buildEventBuilder(String category, String action, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        builder.setCategory(category);
        builder.setAction(action);
        if (label != null) {
            builder.setLabel(label);
        }
        return builder;
    }

    /**
     * The channel id "sejapp" is fixed. Android keeps the sound of a channel that already exists,
     * so changing notification_sound has no effect for users who already have the channel. Below
     * Android O there is no channel, and the builder's own sound applies.
     */
    private void createNotificationChannel() {
        AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .build();

        Context applicationContext = getApplicationContext();

        Uri uri = Uri.parse(
                "android.resource://" + applicationContext.getPackageName() + "/" + R.raw.notification_sound);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("sejapp", getString(R.string.channel_name),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(getString(R.string.channel_description));
            channel.setSound(uri, att);

            android.app.NotificationManager notificationManager = getSystemService(android.app.NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * SchemePushActivity reads the extras "url" and "pushtype". PushType is an enum and therefore
     * Serializable, so it travels as a Serializable extra. NEW_TASK lets non-activity contexts,
     * such as the notification path, start the activity.
     */
    public static Intent createSchemePushIntent(Context context, String appSchemeUrl, PushType pushtype ) {
        Intent intent = new Intent();
        intent.setClass(context, SchemePushActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url",appSchemeUrl);
        intent.putExtra("pushtype",pushtype);
        return intent;
    }

    /**
     * The order of steps matters. instance is set first so static helpers work during later steps.
     * The FCM token arrives asynchronously, so Popinfo is initialised later, and only if fetching
     * the token succeeds. The member SDK is initialised synchronously on the main thread. If that
     * fails, only the INIT_ERROR state is recorded, and initOmniSdkAsync can retry it later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.logDebug("SEJApplication onCreate");

        Context context = this.getApplicationContext();
        AppInitializer.init(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.d(logTag, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Gives Popinfo the token before Popinfo.init. Pop-ups are turned off
                        // first, so the SDK starts with them disabled.
                        Popinfo.setToken(context, token);
                        PopinfoSettingUtils.setPopupEnabled(context,false);
                        Popinfo.init(SEJApplication.this);

                    }
                });

        // Firebase Analyticsを初期化
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // 以下画面遷移関連の初期化
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // activityList is created after registerActivityLifecycleCallbacks, but onCreate finishes
        // on the main thread before any activity callback can run, so the tracker never sees a
        // null list.
        activityList = new ArrayList<Activity>();
        foregroundCount = 0;
        loginInfo = new LoginInfo();

        try {
            Logger.logDebug("OmniSDKInit start " + DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));
            MbaasEnvironment.initialize(this.getApplicationContext());
            omniState = InitState.INITIALIZED;
        } catch (MbaasException mbaasErr) {
            Logger.logError("OmniSDKInit Exception requestID: " + mbaasErr.getRequestId());
            Logger.logError(mbaasErr);
            omniState = InitState.INIT_ERROR;
        }

        // Runs before the AppPrefs calls below. An empty login-info map is stored when none
        // exists, so later reads of the map find one.
        EncryptedPrefs.ensureEncryptionKey(context);
        if (!AppPrefs.hasLoginInfoMap(context)) {
            AppPrefs.saveLoginInfoMap(context, new HashMap<>());
        }

        initGoogleAnalytics();

        // When StartupChecker asks for it, the stored login is wiped through AppPrefs.logout
        // before Marketing Cloud and the other SDKs start.
        if (StartupChecker.shouldClearData(context)) {
            AppPrefs.logout(context);
        }

        // SFMC初期化
        initMarketingCloud();

        // Any value of paypay_env other than "production" leaves SANDBOX in place. For example,
        // "staging" runs against the sandbox.
        Environment payPayEnvironment = Environment.SANDBOX;

        String paypayEnvironmentValue =  getString(R.string.paypay_env);
        switch (paypayEnvironmentValue) {
            case "sandbox":
                payPayEnvironment = Environment.SANDBOX;
                break;
            case "production":
                payPayEnvironment = Environment.PRD;
                break;
        }

        payPayConfig = new PayPayConfiguration(true, payPayEnvironment,false );

        String clientId = getString(R.string.paypay_client_id);
        String clientSecret = getString(R.string.paypay_client_secret);
        String redirectUrl = getString(R.string.url_scheme)+"://"+getString(R.string.url_scheme_host_paypay);

        PayPay.INSTANCE.setup(context, clientId,  clientSecret, redirectUrl, payPayConfig);

        createNotificationChannel();

        // AppsFlyer 初期化
        initAppsFlyer();

        bindFelica();

        // installreferrer送信済みフラグを見て未送信の場合のみ送信する。
        if (!AppPrefs.isSentInstallReferrer(this)) {
            // The sent flag is stored right after the lookup starts, whatever its result, so later
            // launches never start the lookup again. It is stored even when tracking is disabled
            // and startInstallReferrer does nothing.
            startInstallReferrer();

            // インストールリファラーを送信したことを記録する
            AppPrefs.setIsSentInstallReferrer(this, true);
        }

    }


    /**
     * Only logs the registration fields. Nothing here stores the device id, token or contact key.
     */
    @Override
    public void onRegistrationReceived(@NonNull Registration registration) {
        Logger.logDebug("Marketing Cloud update occurred.");
        Logger.logDebug("Device ID:" + registration.deviceId());
        Logger.logDebug("Device Token:" + registration.systemToken());
        Logger.logDebug("Subscriber key:" + registration.contactKey());
        for (Map.Entry<String, String> entry : registration.attributes().entrySet()) {
            Logger.logDebug("Attribute " + entry.getKey() + ": [" + entry.getValue() + "]");
        }
        Logger.logDebug("Tags: " + registration.tags());
        Logger.logDebug("Language: " + registration.locale());
        Logger.logDebug(String.format("Last sent: %1$d", System.currentTimeMillis()));
    }

    /**
     * Marketing Cloud's init callback. A usable SDK logs its push token. If location features
     * failed, the Play Services status is logged, and a notification is shown when the user can
     * resolve the problem. An unusable SDK only logs its exception.
     */
    @Override
    public void complete(@NonNull InitializationStatus initializationStatus) {
        Logger.logDebug("*****calling complete. status is " + initializationStatus.status());
        if (initializationStatus.isUsable()) {
            Logger.logDebug("*****token is " + MarketingCloudSdk.getInstance().getPushMessageManager().getPushToken());
            if (initializationStatus.locationsError()) {
                int playServicesStatus = initializationStatus.playServicesStatus();
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                Logger.logDebug(String.format(Locale.ENGLISH, "Google Play Services Availability: %s",
                        googleApiAvailability.getErrorString(playServicesStatus)));

                if (googleApiAvailability.isUserResolvableError(playServicesStatus)) {
                    googleApiAvailability.showErrorNotification(this, initializationStatus.playServicesStatus());
                }
            }
        } else {
            Logger.logError("Marketing Cloud Sdk init failed." + initializationStatus.unrecoverableException());
        }
    }


    /**
     * A failed connect is logged and followed by a disconnect attempt whose own errors are
     * ignored. This method never throws to onCreate or to other callers.
     */
    public void bindFelica() {
        FelicaConnection fc = FelicaConnection.getInstance();

        try {
            fc.connect(this.getApplicationContext());
        } catch (Exception e) {

            // ここでコケても何もしない。
            Logger.logDebug("bindFelicaConnection : Exception = " + e.getMessage());
            e.printStackTrace();
            try {
                fc.disconnect();
            } catch (Exception ex) {
            }

        }
    }

    public boolean isFelicaSupported() {
        return Felica.isFelicaSupported();
    }


    /**
     * Sends a non-fatal exception hit whose description is built from the current thread's name
     * and the exception. It goes through getTracker, so it works even before the tracker exists.
     */
    public void reportException(Exception e) {
        HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
        builder.setDescription(new StandardExceptionParser(this, null)
                .getDescription(Thread.currentThread().getName(), e));
        builder.setFatal(false);

        // Build and send exception.
        getTracker().send(builder.build());
    }

    public int getDefaultValue() {
        return 0;
    }

    /**
     * URL of the last OIDC step, opened once by the OidcSso step.
     */
    public String lastUrl;
    private boolean recommendUpdateShown;
    private String referrerCode;
    private String pushUrl;
    private boolean productAppBarExpanded = true;
    /**
     * Set when the nanaco balance shown on home was read from the phone's FeliCa chip.
     */
    public boolean nanacoFromFelica;

    /**
     * Set once the recommended-update dialog has been shown.
     */
    public boolean isRecommendUpdateShown() {
        return recommendUpdateShown;
    }

    public void setRecommendUpdateShown(boolean recommendUpdateShown) {
        this.recommendUpdateShown = recommendUpdateShown;
    }

    /**
     * Path of the deep link that opened the app.
     */
    public String getReferrerCode() {
        return referrerCode;
    }

    public void setReferrerCode(String referrerCode) {
        this.referrerCode = referrerCode;
    }

    /**
     * URL of a push notification, opened by the home screen.
     */
    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    /**
     * Whether the product list shows its app bar expanded.
     */
    public boolean isProductAppBarExpanded() {
        return productAppBarExpanded;
    }

    public void setProductAppBarExpanded(boolean productAppBarExpanded) {
        this.productAppBarExpanded = productAppBarExpanded;
    }

    /**
     * Version of the saved content layout.
     */
    public String getLayoutFileVer() {
        return AppPrefs.getLayoutFileVer(this);
    }

    public void setLayoutFileVer(String version) {
        AppPrefs.setLayoutFileVer(this, version);
    }

    /**
     * Location permission refused (clearSession) or granted (restartSession), for the store
     * screens.
     */
    public void notifyPageListenersRefresh() {
        for (BaseListener listener : listeners) {
            if (listener instanceof ProductListener) ((ProductListener) listener).onTap();
        }
    }

    /**
     * Same fan-out as notifyPageListenersRefresh, but it calls onLongTap on each ProductListener.
     */
    public void notifyPageListenersPause() {
        for (BaseListener listener : listeners) {
            if (listener instanceof ProductListener) ((ProductListener) listener).onLongTap();
        }
    }

    /**
     * Clears the in-memory info and saves it at once, so a later reloadLoginInfo cannot bring the
     * old nanaco data back.
     */
    public void clearNanacoInfo() {
        loginInfo.clearNanacoInfo();

        AppPrefs.saveLoginInfo(this.getApplicationContext(), loginInfo);
    }


    /**
     * Asynchronous. On OK the referrer URL's campaign parameters are attached to a screen view
     * named "install". The tracker keeps that screen name for later hits until another
     * setScreenName call. The connection is ended after every response code, including unknown
     * ones.
     */
    public void startInstallReferrer() {
        if (trackingEnabled) {
            // リファラーを取得するようClientを作成。
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            // リファラーの準備が完了 or サービスが切断したときにコールするリスナーを定義。
            referrerClient.startConnection(new InstallReferrerStateListener() {
                // A RemoteException while reading the referrer is only printed. Either way the
                // switch falls through to endConnection.
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            Logger.logDebug("onInstallReferrerSetupFinished : InstallReferrerResponse.OK");

                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                // リファラーのURLを取得。
                                String referrerUrl = response.getInstallReferrer();

                                // Google Analyticsの対応
                                Logger.logDebug("onInstallReferrerSetupFinished : referrerUrl = " + referrerUrl);

                                getTracker().setScreenName("install");

                                Tracker tracker = getTracker();
                                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                                builder.setCampaignParamsFromUrl(referrerUrl);
                                tracker.send(builder.build());

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Logger.logDebug("onInstallReferrerSetupFinished : InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Logger.logDebug("onInstallReferrerSetupFinished : InstallReferrerResponse.SERVICE_UNAVAILABLE");
                            break;
                        default:
                            break;
                    }
                    referrerClient.endConnection();
                }
                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // No Implementation
                }
            });
        }
    }

    /**
     * Passes the most recent 09:00 from timeMillisForHHmmss as the reference time, so saved nanaco
     * info can only expire at the 09:00 boundary and never at the exact moment of the call.
     */
    public void clearExpiredNanaco() {
        if (loginInfo.isExpiredNanacoInfo(timeMillisForHHmmss("090000"))) {
            clearNanacoInfo();
        }
    }

    /**
     * When a member hash exists, the hash goes to sendScreenViewCustom as custom dimension 1 and
     * the Firebase user id. Otherwise a plain tracker hit and a Firebase screen view without a
     * user id are sent. A null name sends nothing.
     */
    public void sendScreenView(String screenName) {
        if (trackingEnabled) {
            if(screenName != null) {
                String memberIdHash = MbaasMember.getMemberIdHash();
                if (!TextUtils.isEmpty(memberIdHash)) {
                    sendScreenViewCustom(screenName, memberIdHash, null);
                } else {
                    Logger.logDebug("GoogleAnalytics GASN:" + screenName);
                    getTracker().setScreenName(screenName);
                    getTracker().send(new HitBuilders.ScreenViewBuilder().build());
                    sendScreenViewGa4(screenName, memberIdHash, null);
                }
            }

        }
    }



    /**
     * Clears when the saved info has passed the 09:00 boundary, or when the member's nanaco number
     * differs from the saved one or either number is missing.
     */
    public void clearNanacoIfNeeded(AppMemberInfoReferOVO ovo) {
        if (isNanacoUpdateNeeded(ovo)) {
            clearNanacoInfo();
        }
    }


    /**
     * Returns false only for a null callback, and then changes nothing. When the state is
     * INITIALIZED, the callback runs at once. When it is INITIALIZING, the callback is kept for
     * the running task. From NO_INIT or INIT_ERROR a new background run starts. The return value
     * means only that a callback will come or has come.
     */
    public synchronized boolean initOmniSdkAsync(OmniInitListener callback) {
        Logger.logDebug("call initOmniSDKAsync");
        if (callback == null) return false;

        omniCallback = callback;
        if (omniState == InitState.INITIALIZED) {
            callback.onOmniInit(true);
            return true;
        } else if (omniState == InitState.INITIALIZING) {
            return true;
        } else {
            omniState = InitState.INITIALIZING;
        }

        Logger.logDebug("start initOmniSDKAsync");

        // doInBackground runs the blocking SDK init off the main thread. onPostExecute runs on the
        // main thread, records the outcome and calls the callback stored last.
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... voids) {
                try {
                    Logger.logDebug("OmniSDKInit start " + DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));
                    MbaasEnvironment.initialize(SEJApplication.this.getApplicationContext());
                    return true;
                } catch (MbaasException mbaasErr) {
                    Logger.logError("OmniSDKInit Exception requestID: " + mbaasErr.getRequestId());
                    Logger.logError(mbaasErr);
                    return false;
                }
            }

            protected void onPostExecute(Boolean result) {
                synchronized (omniState) {
                    if (result) {
                        omniState = InitState.INITIALIZED;
                    } else {
                        omniState = InitState.INIT_ERROR;
                    }
                }
                Logger.logDebug("OmniSDKInit end " + DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));
                if (omniCallback != null) {
                    omniCallback.onOmniInit(result);
                }
            }
        }.execute();

        return true;
    }

    /**
     * Forces the error state even during a running init. The running task still overwrites it with
     * its own result when it finishes.
     */
    public synchronized void markOmniInitError() {
        omniState = InitState.INIT_ERROR;
    }

    public void clearPendingDeepLinkAction() {
        pendingDeepLinkAction = null;
    }

    /**
     * Every key comes from string resources. Passing this as the listener routes the init result
     * to complete(). requestSdk waits until the SDK is ready before registering for registration
     * events, so the order of the two calls is kept.
     */
    public void initMarketingCloud() {

        MarketingCloudConfig config = MarketingCloudConfig.builder()
                .setApplicationId(getString(R.string.app_id))
                .setAccessToken(getString(R.string.access_token))
                .setSenderId(getString(R.string.fcm_sender_id))
                .setNotificationCustomizationOptions(NotificationCustomizationOptions.create(this))
                .setAnalyticsEnabled(true)
                .setMarketingCloudServerUrl(getString(R.string.marketing_cloud_server_url))
                .setInboxEnabled(true)
                .setMid(getString(R.string.mid)).build(this);

        MarketingCloudSdk.init(this, config, this);

        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(@NonNull MarketingCloudSdk sdk) {
                sdk.getRegistrationManager().registerForRegistrationEvents(SEJApplication.this);
            }
        });

    }

    public void setBadgeListener(BadgeListener listener) {
        badgeListener = listener;
    }

    /**
     * Empties the existing list and keeps it, so a list reference returned earlier by getCoupons
     * sees the change.
     */
    public void clearCoupons() {
        if (coupons == null) return;
        coupons.clear();
    }


    /**
     * Stores the property together with the current time, so getRefreshRemainingMillis restarts at
     * the full refresh duration.
     */
    public void refreshAppProperty(AppProperty property) {
        AppPrefs.setProperty(this.getApplicationContext(), property);

        Calendar calen = Calendar.getInstance();
        AppPrefs.setPropertyLastCheckTime(this.getApplicationContext(), calen.getTimeInMillis());
    }

    /**
     * The value is "999999", the Popinfo id, a 14-character timestamp, and then random decimal
     * digits until it is 128 characters long. Example: a 10-character id gives 6 + 10 + 14 = 30
     * characters, followed by 98 random digits. The even length of 128 lets hexToBytes produce 64
     * bytes. If the prefix is already longer, no digits are added.
     */
    public String buildHashIdForLogout() {
        StringBuilder digits = new StringBuilder("999999");
        digits.append(Popinfo.getPopinfoId(this));

        digits.append(DateFormat.format("yyyyMMddkkmmss", Calendar.getInstance()));
        while (digits.length() < 128) {
            int d = (int) (Math.random() * 10);
            digits.append(d);
        }

        Logger.logDebug("[SMC] HashIdForLogout = " + digits);

        return digits.toString();
    }

    /**
     * Replaces the Marketing Cloud contact key with one built from random digits instead of the
     * member hash that syncContactKey sets. requestSdk queues the change until the SDK is ready,
     * so this also works during startup.
     */
    public void registerContactKey() {
        String hash = buildHashIdForLogout();
        String hashedKey = encodeHash(hash);
        Logger.logDebug("[SMC] contactKey base64 = " + hashedKey);

        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(@NonNull MarketingCloudSdk sdk) {

                RegistrationManager registrationManager = sdk.getRegistrationManager();

                Boolean result = false;

                result = registrationManager.edit().setContactKey(hashedKey).commit();
                if (result) {
                    Logger.logDebug("[SMC] setContactKey成功 Hash = " + hashedKey + ", NEW ContactKey = " + registrationManager.getContactKey());
                } else {
                    Logger.logDebug("[SMC] setContactKey失敗 Hash = " + hashedKey);
                }
            }
        });

    }

    /**
     * Reads the input as hex and Base64-encodes the bytes without line breaks. Example: 64 bytes
     * become 88 characters. If the input cannot be decoded, a new random logout id is encoded
     * instead, so a bad member hash yields a random key rather than an error.
     */
    private String encodeHash(String digits) {
        byte[] digitsArray;
        try {
            digitsArray = hexToBytes(digits);
        } catch (Exception e) {
            Logger.logError(digits);
            digitsArray = hexToBytes(buildHashIdForLogout());
        }

        return Base64.encodeToString(digitsArray, Base64.NO_WRAP);
    }

    /**
     * getBarcodeNo returns "" when nobody is logged in, so this can also clear the id.
     */
    private void setAppsFlyerUserId() {
        AppsFlyerLib.getInstance().setCustomerUserId(getBarcodeNo());
    }

    /**
     * Does nothing before loginInfo exists. Otherwise it records the first-login value from the
     * terminal registration and saves it.
     */
    private void saveFirstLoginKubun(RegistTerminalInfoInfo oct001Info) {
        if (loginInfo == null) return;
        loginInfo.setFirstLoginKubun(oct001Info);
        AppPrefs.saveLoginInfo(this.getApplicationContext(), loginInfo);
    }

    public void setContactKeyValue(String key) {
        contactKey = key;
    }

    public String getContactKeyValue() {
        return contactKey;
    }

    /**
     * Also accepts a device with no biometrics enrolled. Any status meaning missing or unavailable
     * hardware gives false.
     */
    public boolean isBiometricAvailable() {
        int status = getBiometricStatus();
        // 0: 利用可能, 11: 生体情報が未登録
        return status == BiometricManager.BIOMETRIC_SUCCESS || status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    public AppProperty getAppProperty() {
        return AppPrefs.getProperty(this.getApplicationContext());
    }

    public boolean hasAppProperty() {
        return AppPrefs.getProperty(this.getApplicationContext()) != null;
    }

    public void setServiceCode(String code) {
        serviceCode = code;
    }

    public String getServiceCodeValue() {
        return serviceCode;
    }

    /**
     * Returns "" unless the logging-in flag or auto login is set. The barcode is read from the
     * member info stored in AppPrefs, not from the static memberInfo.
     */
    public String getBarcodeNo() {
        if (!AppPrefs.isLoggingIn(this) && !isAutoLogin()) {
            return "";
        }
        MemberInfo memberInfo = getStoredMemberInfo();
        JigyoCompanyAppUseStatusInfo jigyoCompanyAppUseStatusInfo = null;
        if (memberInfo != null) {
            jigyoCompanyAppUseStatusInfo = memberInfo.getOVO().getJigyoCompanyAppUseStatusInfo();
        }

        if (jigyoCompanyAppUseStatusInfo != null) {
            return jigyoCompanyAppUseStatusInfo.getBarcodeNo();
        } else {
            return "";
        }

    }

    /**
     * Checked in this order: guest (no stored login id while the logging-in flag is set), regular
     * member, light member, and otherwise not logged in. The first match wins.
     */
    public String getLoginStateLabel() {
        String loginId = getStoredLoginId();
        MemberInfo info = getStoredMemberInfo();
        if (loginId == null && AppPrefs.isLoggingIn(this)) {
            return getString(R.string.event_label_login_state_guest);
        }
        if (info != null && info.isRegularMember()) {
            return getString(R.string.event_label_login_state_omni7_user);
        }
        if (info != null && info.isLightMember()) {
            return getString(R.string.event_label_login_state_app_user);
        }
        return getString(R.string.event_label_not_login);
    }

    /**
     * Stores the inverse. A shown tutorial means the first-execution flag becomes false.
     */
    public void setTutorialShown(Context context, boolean status) {
        AppPrefs.setFirstExecution(context, !status);
    }

    public synchronized boolean isOmniInitialized() {
        return omniState == InitState.INITIALIZED;
    }

    public synchronized boolean isOmniInitError() {
        return omniState == InitState.INIT_ERROR;
    }

    /**
     * True while the member SDK is being initialised; the home screen loads nothing meanwhile.
     */
    public synchronized boolean isOmniInitializing() {
        return omniState == InitState.INITIALIZING;
    }

    /**
     * True only for biometric status BIOMETRIC_SUCCESS. isBiometricAvailable also accepts
     * BIOMETRIC_ERROR_NONE_ENROLLED.
     */
    public boolean isBiometricEnrolled() {
        return getBiometricStatus() == BiometricManager.BIOMETRIC_SUCCESS;
    }


    /**
     * Saves everything before the restart, because the new MainActivity reads the login from
     * AppPrefs.
     */
    public void onLoginComplete(Activity activity, String token, AppMemberInfoReferOVO appMemberInfoReferOVO, RegistTerminalInfoInfo registTerminalInfoInfo) {
        saveLoginInfo(token, appMemberInfoReferOVO, registTerminalInfoInfo);
        restartMainActivity(activity);
    }

    /**
     * Reloads login info first so the save below keeps fields stored earlier. The member info must
     * be saved before setAppsFlyerUserId, because getBarcodeNo reads the barcode back from
     * AppPrefs.
     */
    public void saveLoginInfo(String token, AppMemberInfoReferOVO ovo, RegistTerminalInfoInfo oct001Info) {
        reloadLoginInfo();
        saveStoredToken(this.getApplicationContext(), token);
        AppPrefs.setMemberInfo(this.getApplicationContext(), ovo);

        setAppsFlyerUserId();

        saveFirstLoginKubun(oct001Info);

        loginInfo.isFirstLoginKubun();
    }

    public void saveStoredToken(Context context, String token) {
        AppPrefs.setOmniToken(context, token);
    }

    public String getLoginToken() {
        return AppPrefs.getOmniToken(this.getApplicationContext());
    }

    public MemberInfo getStoredMemberInfo() {
        return AppPrefs.getMemberInfo(this.getApplicationContext());
    }

    /**
     * Marks every badge in the list as already processed, so processBadges would report nothing
     * new. notifyBadgeChanged then saves badgeAchieves, not this map.
     */
    public void updateBadges(List<BadgeGetInfo> infolist) {
        badgeMap = BadgeAchieveInfo.getMap(infolist, badgeRankValues());
        notifyBadgeChanged(true);
    }

    public void setBadgeGetInfo(List<BadgeGetInfo> infolist) {
        if (loginInfo != null) {
            loginInfo.setBadgeGetInfoList(infolist);
            AppPrefs.saveLoginInfo(this.getApplicationContext(), loginInfo);
        }
    }

    /**
     * With no stored AppProperty, an empty rank map is passed to the BadgeAchieveInfo builders.
     */
    private Map<String, Integer> badgeRankValues() {
        if (getAppProperty() != null) {
            return getAppProperty().getBadgeRankValues();
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Writes the new achievements into the LoginInfo read fresh from AppPrefs, and leaves the
     * in-memory loginInfo untouched. isBadgeNewlyAchieved therefore still compares against the
     * earlier achievements. Clearing badgeMap makes the next processBadges treat every badge as
     * unprocessed. Nothing happens when no login info is stored.
     */
    public void updateBadgeList(List<BadgeGetInfo> infolist) {
        LoginInfo dLoginInfo = AppPrefs.getLoginInfo(this.getApplicationContext());
        if (dLoginInfo != null) {
            dLoginInfo.setBadgeAchieveInfo(BadgeAchieveInfo.getMap(infolist, badgeRankValues()));
            AppPrefs.saveLoginInfo(this.getApplicationContext(), dLoginInfo);
            badgeAchieves = BadgeAchieveInfo.getList(infolist, badgeRankValues());
            badgeMap = new HashMap<>();
        }
    }

    public void refreshBadges() {
        processBadges(false);
    }

    /**
     * Each call stops at the first badge that is newly achieved while a listener is set. It
     * reports that badge and returns with badgeChecking still true, and refreshBadges continues
     * from there. Example: for A (unchanged), B (rank-up) and C, the first call records A and B
     * and reports B. The next call records C, reaches the end and saves through
     * notifyBadgeChanged.
     */
    public void processBadges(boolean ready) {
        badgeChecking = true;
        for (BadgeAchieveInfo info : badgeAchieves) {
            String badgeId = info.badgeId;
            // Badges already in badgeMap were handled in an earlier call of this pass and are
            // skipped, which is what lets repeated calls move forward.
            if (!badgeMap.containsKey(badgeId)) {
                badgeMap.put(badgeId, info);
                if (isBadgeNewlyAchieved(info)) {
                    if (badgeListener != null) {
                        badgeListener.onBadgeAchieved(info);
                        if (isLegacyRank()) {
                            badgeMap = BadgeAchieveInfo.convertToMap(badgeAchieves);
                            notifyBadgeChanged(ready);
                        }
                        // The early return skips notifyBadgeChanged and leaves badgeChecking set.
                        // Only the isLegacyRank branch above saves at this point.
                        return;
                    }
                }
            }
        }
        // Reached only when no badge was reported. It saves the current list as the stored
        // achievements, clears the first-login flag and lets isBadgeChecking return false.
        notifyBadgeChanged(ready);
        badgeChecking = false;
    }



    public boolean isMembershipStored() {
        return AppPrefs.getMemberInfo(this.getApplicationContext()) != null;
    }

    public boolean hasStoredAppProperty() {
        return AppPrefs.getProperty(this) != null;
    }

    private boolean isBadgeNewlyAchieved(BadgeAchieveInfo badgeAchievement) {

        // On first login, any badge that has a rank counts as new, even without stored
        // achievements to compare.
        if (loginInfo.isFirstLoginKubun()) {
            return badgeAchievement != null && !badgeAchievement.isNoRank(this.getApplicationContext());
        }

        // With no stored achievements, nothing counts as new, so the first fetch after a non-first
        // login shows no popups.
        if (loginInfo.getBadgeAchieveInfo() == null || loginInfo.getBadgeAchieveInfo().isEmpty()) {
            // 一度もバッチ情報を取得してない場合
            return false;
        }

        // A known badge counts only when isRankup reports an increase over the stored entry. An
        // unknown badge counts when it has any rank.
        if (loginInfo.getBadgeAchieveInfo() != null && loginInfo.getBadgeAchieveInfo().containsKey(badgeAchievement.badgeId)) {
            return loginInfo.getBadgeAchieveInfo().get(badgeAchievement.badgeId).isRankup(badgeAchievement);
        } else {
            return !badgeAchievement.isNoRank(this.getApplicationContext());
        }
    }

    public boolean hasBadges() {
        return badgeAchieves != null && badgeAchieves.size() > 0;
    }

    public void setCampaignNotice(String campaignDate, String campaignId) {
        if (loginInfo == null) return;
        loginInfo.setCampaignNotice(campaignDate, campaignId);
        AppPrefs.saveLoginInfo(this, loginInfo);
    }

    public String getCampaignNoticeId() {
        if (loginInfo == null) return "";
        return loginInfo.getCampaignNoticeId();
    }

    /**
     * true when no date is stored or the stored date cannot be read. Otherwise true once the most
     * recent 07:00 is later than the stored date. Example: stored yesterday 10:00 gives true today
     * at 08:00 but false today at 06:00, because the reference is then yesterday's 07:00.
     */
    public boolean shouldFetchCampaign() {
        Logger.logDebug("shouldGetCampaignNotice");
        if (loginInfo == null) return false;
        Date date = CampaignNotice.getDate(loginInfo.getCampaignNoticeDate());
        if (date == null) return true;

        long nowMillis = timeMillisForHHmmss("070000");
        Date now = new Date(nowMillis);

        return now.after(date);
    }

    /**
     * Unlike most setters here, this one changes only the in-memory info. It is saved by the next
     * method that calls AppPrefs.saveLoginInfo.
     */
    public void setNanacoInfo(NanacoInfoOriginalInfo nanacoInfo) {
        loginInfo.setNanacoInfo(nanacoInfo);
    }

    public NanacoInfoOriginalInfo getNanacoInfo() {
        return loginInfo.getNanacoInfo();
    }

    /**
     * null when no member is logged in. Otherwise the member SDK's hash is encoded by encodeHash,
     * the same value syncContactKey uses as the contact key.
     */
    public String getHashedMemberId() {
        String memberIdHash = MbaasMember.getMemberIdHash();
        if (TextUtils.isEmpty(memberIdHash)) {
            return null;
        } else {
            return encodeHash(memberIdHash);
        }
    }

    public void setMileInfo(MileInfo info) {
        mileInfo = info;
    }

    public MileInfo getMileInfo() {
        return mileInfo;
    }

    /**
     * True only when the stored member has a nanaco card but no nanaco info is held in memory yet.
     */
    public boolean needsNanacoCard() {
        MemberInfo member = getStoredMemberInfo();
        return member != null && member.hasNanacoCard()&& getNanacoInfo() == null;
    }

    public boolean shouldUpdateNanaco() {
        return loginInfo.shouldUpdateLatestNanacoInfo();
    }

    public void setNanacoUpdateFlag(boolean updated) {
        loginInfo.setShouldUpdateLatestNanacoInfo(updated);
        AppPrefs.saveLoginInfo(this.getApplicationContext(), loginInfo);

    }

    /**
     * Stamps the data with the most recent 09:00, not the current time. Example: a call at 08:30
     * records yesterday 09:00, so the data expires at today's 09:00.
     */
    public void updateNanacoInfo(NanacoInfoReferOVO nanaco) {
        long now = timeMillisForHHmmss("090000");
        loginInfo.setNanacoInfoReferOVO(nanaco, now);
        AppPrefs.saveLoginInfo(this.getApplicationContext(), loginInfo);
    }

    public void saveDeviceToken(String token) {
        Popinfo.setToken(this.getApplicationContext(), token);
    }

    private boolean isNanacoUpdateNeeded(AppMemberInfoReferOVO ovo) {
        return (loginInfo.isExpiredNanacoInfo(timeMillisForHHmmss("090000"))
                || !isNanacoMatching(ovo));
    }

    /**
     * Any missing piece gives false, so missing local info alone makes isNanacoUpdateNeeded true.
     */
    private boolean isNanacoMatching(AppMemberInfoReferOVO ovo) {
        return (ovo != null
                && ovo.getNanacoMstInfo() != null
                && ovo.getNanacoMstInfo().getNanacoNo() != null
                && getNanacoInfo() != null
                && ovo.getNanacoMstInfo().getNanacoNo().equals(getNanacoInfo().getNanacoNo())
        );
    }

    public void logout(Activity activity, boolean returnLogin) {
        Logger.logDebug("SejApplication logout hasFinish=" + returnLogin + " from" + activity.getLocalClassName());
        // Moves the last home view back one hour (3,600,000 ms), so the next home visit counts the
        // previous one as an hour old.
        AppPrefs.setLastHomeViewTime(this, System.currentTimeMillis() - (60 * 60 * 1000));
        AppPrefs.setLoggingIn(activity, false);
        AppPrefs.logout(activity);
        AppPrefs.removeLoginDate(activity);

        // Gives the device a random contact key and clears the AppsFlyer user id before the
        // in-memory login data is replaced below.
        registerContactKey();
        clearAppsFlyerUserId();

        clearCoupons();

        // With returnLogin, the current loginInfo is saved before a new one replaces it, and the
        // login modal opens in a new task while the caller finishes. Without it, only the
        // in-memory object is replaced and nothing is saved.
        if (returnLogin) {
            AppPrefs.saveLoginInfo(activity, loginInfo);
            loginInfo = new LoginInfo();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ModalActivity.class);
            // ここでログイン用のアクティビティをモーダルのフラッグメントとして出す
            intent.putExtra("fragmentClass", LoginModeSelectFragment.class);
            // The fragment class is passed as a Serializable extra. ModalActivity creates the
            // login mode selection from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            loginInfo = new LoginInfo();
        }
    }

    /**
     * Set by saveOvo and cleared only by resetNanacoUpdated. Callers check it to learn whether
     * member data changed since their last reset.
     */
    private boolean isNanacoUpdated;

    public boolean isNanacoUpdated() {
        return isNanacoUpdated;
    }

    public void saveOvo(AppMemberInfoReferOVO ovo) {
        reloadLoginInfo();
        AppPrefs.setMemberInfo(this.getApplicationContext(), ovo);
        isNanacoUpdated = true;
    }

    public void resetNanacoUpdated() {
        isNanacoUpdated = false;
    }

    /**
     * Uses the category as the Firebase event name, so Firebase's event-name limits apply to it.
     * The label is split like a screen name. navigation_summary is action + "/" + label cut to 100
     * characters. Example: action "tap" with label "banner?id=3" gives "tap/banner?id=3".
     */
    private void sendGa4Event(String category, String action, String label, @Nullable String userId, @Nullable String accountType) {

        Bundle params = new Bundle();
        String labelShort = null;
        String labelParam1 = null;
        String labelParam2 = null;
        String navigationSummary = null;

        params.putString("event_category", category);
        params.putString("event_action", action);

        if (label != null) {
            if (label.contains("?")) {
                // Splits at the first '?' only. The label keeps up to 100 characters. parameter1
                // is "?" plus up to 99 query characters, and parameter2 takes query characters 99
                // to 198. Anything beyond that is dropped.
                final String[] labelSplitArry = label.split("\\?",2);
                labelShort=labelSplitArry[0].substring(0, Math.min(labelSplitArry[0].length(), 100));
                params.putString("event_label", labelShort);
                labelParam1 = "?"+labelSplitArry[1].substring(0, Math.min(labelSplitArry[1].length(), 99)); // 先頭に"?"をつけるこで+1したためここでは値を+1しない
                params.putString("event_label_parameter1", labelParam1);

                if (labelSplitArry[1].length() > 99) {
                    labelParam2 = labelSplitArry[1].substring(99, Math.min(labelSplitArry[1].length(), 199));
                    params.putString("event_label_parameter2", labelParam2);
                }

            } else {
                labelShort=label.substring(0, Math.min(label.length(), 100));
                params.putString("event_label", labelShort);
                labelParam2 = null;
            }

        } else {

            params.putString("event_label", null);
            labelParam2 = null;
        }

        // An empty label leaves the action alone as the summary. An empty action with an empty
        // label leaves navigation_summary null.
        String navigation = action;
        if (!TextUtils.isEmpty(label)) {
            navigation = action + "/" + label;
        }
        if (!TextUtils.isEmpty(navigation)) {
            navigationSummary=navigation.substring(0, Math.min(navigation.length(), 100));
        }
        params.putString("navigation_summary", navigationSummary );

        if(!TextUtils.isEmpty(userId)) {
            firebaseAnalytics.setUserId(userId);
        }
        if(!TextUtils.isEmpty(accountType)) {
            firebaseAnalytics.setUserProperty("account_type", accountType);
        }

        Logger.logDebug("[GA4:Event:raw] category:" + category + " action:" + action + " label:" + label);
        Logger.logDebug("[GA4:Event] category:" + category + " action:" + action + " label:" + labelShort + " navigation_summary:" + navigationSummary + " event_label_parameter1:" + labelParam1 + " event_label_parameter2:" + labelParam2 + " account_type:" + accountType + " UserId:" + userId);

        firebaseAnalytics.logEvent(category, params);
    }


    public void setAgreementAccepted(boolean accepted) {
        AppPrefs.setPaypayLinkAgreement(getApplicationContext(), accepted);
    }

    /**
     * The login screen's "stay logged in" box; isAutoLogin reads it.
     */
    public void setAutoLogin(Context context, boolean autoLogin) {
        AppPrefs.setAutoLoginFlag(context, autoLogin);
    }

    public boolean isAutoLogin() {
        return AppPrefs.isAutoLoginFlag(this.getApplicationContext(),true);
    }

    public void saveLayoutFile(LayoutFile layoutFile) {
        AppPrefs.setLayoutFile(this.getApplicationContext(), layoutFile);
    }

    public LayoutFile getLayoutFile() {
        return AppPrefs.getLayoutFile(getApplicationContext());
    }

    public String getPopinfoId() {
        return Popinfo.getPopinfoId(this);
    }

    /**
     * Runs at most once per process. The opt-in receiver is registered only while the device has
     * no Popinfo id yet.
     */
    public void startPopinfo(Context context) {
        if (!popinfoStarted) {
            popinfoStarted = true;
            // リスナー設定
            if (getPopinfoId() == null) {
                PopinfoOptInReceiver receiver = new PopinfoOptInReceiver(context);
                Popinfo.registerReceiver(context, receiver);
            }
            // SDK の開始
            Popinfo.start(context);
        }
    }

    /**
     * Duplicates are not checked, so an object added twice receives each event twice.
     * removeListener removes one entry per call.
     */
    public void addListener(BaseListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners must not add or remove listeners from inside a callback. The loops iterate the
     * ArrayList directly and would throw ConcurrentModificationException.
     */
    public void notifyDisplay() {
        if (listeners.isEmpty()) return;
        for (BaseListener listener : listeners) {
            if (listener == null) continue;
            if (listener instanceof MenuListener) {
                MenuListener menuListener = (MenuListener) listener;
                menuListener.onOpen();
            }
        }
    }

    public void notifyResume() {
        if (listeners.isEmpty()) return;
        for (BaseListener listener : listeners) {
            if (listener == null) continue;
            if (listener instanceof PopInfoEventListener) {
                PopInfoEventListener popInfoListener = (PopInfoEventListener) listener;
                popInfoListener.onAppResume();
            }
        }
    }

    public void notifyStop() {
        if (listeners.isEmpty()) return;
        for (BaseListener listener : listeners) {
            if (listener == null) continue;
            // Because of the else-if, an object that implements both interfaces gets only the
            // StopEventListener call. notifyStopListeners below works the same way.
            if (listener instanceof StopEventListener  ) {
                StopEventListener stopListener = (StopEventListener) listener;
                stopListener.onStopEvent();
            } else if (listener instanceof OmniEventListener){
                OmniEventListener omniListener = (OmniEventListener) listener;
                omniListener.onStopEvent();
            }
        }
    }

    public void notifyRefreshOmni() {
        if (listeners.isEmpty()) return;
        for (BaseListener listener : listeners) {
            if (listener == null) continue;
            if (listener instanceof OmniEventListener
                ) {
                OmniEventListener omniListener = (OmniEventListener) listener;
                omniListener.onRefreshOmni();
            }
        }
    }

    public void notifyPopInfoRefresh() {
        if (listeners.isEmpty()) return;
        for (BaseListener listener : listeners) {
            if (listener == null) continue;
            if (listener instanceof PopInfoEventListener) {
                PopInfoEventListener popInfoListener = (PopInfoEventListener) listener;
                popInfoListener.onPopInfoRefresh();
            }
        }
    }

    public void notifyNanacoRefresh() {
        if (listeners.isEmpty()) return;
        for (BaseListener listener : listeners) {
            if (listener == null) continue;
            if (listener instanceof NanacoEventListener
            ) {
                NanacoEventListener nanacoListener = (NanacoEventListener) listener;
                nanacoListener.onNanacoRefresh();
            }
        }
    }

    public void notifyStopListeners() {
        if (listeners.isEmpty()) return;
        for (BaseListener listener : listeners) {
            if (listener == null) continue;
            if (listener instanceof StopEventListener) {
                StopEventListener stopListener = (StopEventListener) listener;
                stopListener.onStopListening();
            } else if (listener instanceof OmniEventListener){
                OmniEventListener omniListener = (OmniEventListener) listener;
                omniListener.onStopListening();
            }
        }
    }

    public void notifyRefreshInbox() {
        if (listeners.isEmpty()) return;
        for (BaseListener listener : listeners) {
            if (listener == null) continue;
            if (listener instanceof OmniEventListener
            ) {
                OmniEventListener omniListener = (OmniEventListener) listener;
                omniListener.onRefreshInbox();
            }
        }
    }

    public void removeListener(BaseListener listener) {
        listeners.remove(listener);
    }

    public void setPendingDeepLinkAction(UrlUtils.DeepLinkAction action) {
        pendingDeepLinkAction = action;
    }

    public UrlUtils.DeepLinkAction getPendingDeepLinkAction() {
        return pendingDeepLinkAction;
    }

    /**
     * Keeps the in-memory object when nothing is stored. A stored value that fails to load is
     * replaced by an empty LoginInfo instead of propagating the error.
     */
    private void reloadLoginInfo() {
        if (AppPrefs.hasStoredLoginInfo(this.getApplicationContext())) {
            try {
                loginInfo = AppPrefs.getLoginInfo(this.getApplicationContext());
            } catch (Exception e) {
                Logger.logError(e);
                loginInfo = new LoginInfo();
            }
        }
    }

    public void reloadLoginState() {
        reloadLoginInfo();
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    /**
     * A region code that was set wins. Otherwise it is derived from the residence code, padded to
     * four characters. Example: "5" gives "9905" and "13" gives "9913". With no residence code,
     * "9913" is used.
     */
    public String getRegionCodeOrDefault() {
        String region = regionCode;
        String local;

        if (region == null) {
            local = getResidenceCode();
            region = "9913";
            if (local != null) {
                if (local.length() == 1) {
                    region = "990" + local;
                } else {
                    region = "99" + local;
                }
            }
        }

        return region;
    }

    /**
     * Static, so it depends on instance. A member registered through SNS uses the app's common
     * residence code, and an omni-registered member uses address code 1. Other stored members give
     * null. Only when no member info is stored does it fall back to setResidenceCode's value.
     */
    public static String getResidenceCode() {
        SEJApplication application = instance;
        String residence = null;
        if (application == null) {
            return null;
        }
        MemberInfo info = AppPrefs.getMemberInfo(application);
        if (info != null && info.getOVO() != null) {
            if (OmniRequest.isSnsRegistration(info.getOVO())) {
                if (info.getOVO().getAppCmnInfoMstInfo() != null) {
                    residence = info.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(info.getOVO())) {
                residence = info.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        } else {
            residence = instance.getStoredResidence();
        }
        return residence;
    }

    public void setRegionCode(String code) {
        regionCode = code;
    }

    public void setResidenceCode(String code) {
        residenceCode = code;
    }

    public String getStoredResidence() {
        return residenceCode;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
     * only signal used.
     */
    private boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens only in the package com.android.chrome. When that package is missing, nothing opens
     * and nothing is logged. NEW_TASK is required because the tab is launched from the Application
     * context.
     */
    public void openChromeTab(String url) {
        Uri mpsUrl = Uri.parse(url);
        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        builder.setShareState(androidx.browser.customtabs.CustomTabsIntent.SHARE_STATE_OFF);
        builder.setInstantAppsEnabled(true);
        androidx.browser.customtabs.CustomTabsIntent cstIntent = builder.build();

        // chromeでurlを開く
        String senderPackage = "com.android.chrome";
        if (isPackageInstalled(getPackageManager(), senderPackage)) {
            cstIntent.intent.setPackage(senderPackage);
            cstIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // launch the browser and specify the URL to navigate to
            cstIntent.launchUrl(this, mpsUrl);
            Logger.logDebug("[OIDC] openChromeTabs = " + url);
        }

    }

    /**
     * Appends without checking duplicates. hasCoupon and removeCoupon both match on id plus
     * sequence number.
     */
    public void addCoupon(CouponInfo couponInfo) {
        if (coupons == null) {
            coupons = new ArrayList<>();
        }

        coupons.add(couponInfo);

    }

    public boolean hasCoupon(CouponInfo coupon) {
        if (coupons == null) return false;
        for (CouponInfo couponInfo : coupons) {
            if (couponInfo.getId().equals(coupon.getId()) && couponInfo.getSeqNo().equals(coupon.getSeqNo())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasKbnTwoCoupon() {
        if (coupons == null) return false;
        for (CouponInfo couponInfo : coupons) {
            if (couponInfo.getKbn().equals("2")) {
                return true;
            }
        }
        return false;
    }

    public int getCouponCount() {
        if (coupons == null) return 0;
        return coupons.size();
    }

    /**
     * Matches items by code. A match is replaced in place and keeps its position, and a new code
     * is appended at the end.
     */
    public void putProductItem(ProductItem item) {
        int index = -1;
        for (int i = 0; i < productItems.size(); i++) {
            if (productItems.get(i).getCode().equals(item.getCode())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            productItems.set(index, item);
        } else {
            productItems.add(item);
        }
    }

    public boolean isBadgeChecking() {
        return badgeChecking;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by every coupon method.
     */
    public List<CouponInfo> getCoupons() {
        if (coupons == null) {
            coupons = new ArrayList<>();
        }

        return coupons;
    }

    public List<Activity> getActivities() {
        return activityList;
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }

    public void setTermsAccepted(boolean accepted) {
        termsAccepted = accepted;
    }

    /**
     * Each call posts its own reset, and the first reset to run closes the window. Example: calls
     * at 0 ms and 1000 ms make isScreenPending true again at 1500 ms, not 2500 ms. new Handler()
     * uses the calling thread's Looper, so this must be called from a Looper thread such as the
     * main thread.
     */
    public void schedulePendingScreen() {
        screenPending = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                resetScreenPending();
            }
        }, 1500);
    }

    public void scheduleMenuPending() {
        menuPending = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                resetMenuPending();
            }
        }, 1500);
    }


    public void scheduleSplashEnd() {
        splashPending = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                resetSplashPending();
            }
        }, 1500);
    }

    /**
     * Same as scheduleSplashEnd but with 500 ms. Its reset can end a 1500 ms window that is still
     * open.
     */
    public void scheduleShortSplashEnd() {
        splashPending = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                resetSplashPending();
            }
        }, 500);
    }

    public boolean isScreenPending() {
        return screenPending;
    }

    public boolean isSplashPending() {
        return splashPending;
    }

    public boolean isMenuPending() {
        return menuPending;
    }

    public void resetSplashPending() {
        splashPending = true;
    }

    public void resetMenuPending() {
        menuPending = true;
    }

    public void resetScreenPending() {
        screenPending = true;
    }

    /**
     * The view is re-enabled after duration ms even if it was disabled for another reason in the
     * meantime.
     */
    public void disableViewBriefly(final long duration, final View target) {
        target.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                target.setEnabled(true);
            }
        }, duration);
    }

    public boolean verifyLoginState() {
        // All three must hold. When any one fails, the stored email, password and biometric flag
        // are removed, so the next start needs a manual login.
        boolean status = AppPrefs.getUseBiometric(this) &&
                isBiometricAvailable() && isBiometricEnrolled();
        if (!status) {
            AppPrefs.removeLoginEmail(this);
            AppPrefs.removeLoginPassword(this);
            AppPrefs.setUseBiometric(this, Boolean.FALSE);
        }
        return status;
    }

    /**
     * Saved immediately, like saveMySevenDisplaySetting below. The getters read only the in-memory
     * loginInfo.
     */
    public void setPayPaySettings(PayPayDisplaySettingInfo payPayDisplaySettingInfo) {
        loginInfo.setPayPayDisplaySettingInfo(payPayDisplaySettingInfo);
        AppPrefs.saveLoginInfo(this.getApplicationContext(), loginInfo);
    }


    public PayPayDisplaySettingInfo getPayPaySettings() {
        return loginInfo.getPayPayDisplaySettingInfo();
    }

    public void saveMySevenDisplaySetting(MySevenDisplaySettingInfo mySevenDisplaySettingInfo) {
        loginInfo.setMySevenDisplaySettingInfo(mySevenDisplaySettingInfo);
        AppPrefs.saveLoginInfo(this.getApplicationContext(), loginInfo);
    }

    public MySevenDisplaySettingInfo getMySevenDisplaySetting() {
        return loginInfo.getMySevenDisplaySettingInfo();
    }

    public String getStoredLoginId() {
        return AppPrefs.getLoginEmail(this.getApplicationContext());
    }

    public void setDeepLinkUri(Uri uri) {
        deepLinkUri = uri;
    }

    public Uri getDeepLinkUri() {
        return deepLinkUri;
    }

    public void removeCoupon(CouponInfo coupon) {
        if (coupons == null || coupons.size() == 0) return;

        int index = -1;
        for (CouponInfo couponInfo : coupons) {
            if (couponInfo.getId().equals(coupon.getId()) && couponInfo.getSeqNo().equals(coupon.getSeqNo())) {
                index = coupons.indexOf(couponInfo);
                break;
            }
        }

        if (index != -1) {
            coupons.remove(index);
        }
    }


    public boolean isFirstLogin() {
        return loginInfo.isFirstLoginKubun();
    }


    /**
     * Back-dates the stored time by one full refresh duration, so getRefreshRemainingMillis returns
     * about 0 and a refresh is due at once.
     */
    public void resetPropertyTime() {
        Calendar calen = Calendar.getInstance();
        int durationMillis = getResources().getInteger(R.integer.refresh_property_duration);
        // The calendar is moved back by one full refresh duration before it is stored.
        calen.add(Calendar.MILLISECOND, -durationMillis);
        AppPrefs.setPropertyLastCheckTime(this.getApplicationContext(), calen.getTimeInMillis());
    }

    public long getRefreshRemainingMillis() {
        int duration = getResources().getInteger(R.integer.refresh_property_duration);

        long now = Calendar.getInstance().getTimeInMillis();
        long saved = AppPrefs.getPropertyLastCheckTime(this);
        // Example: a duration of 3,600,000 ms and a check 1,000,000 ms ago leave 2,600,000 ms. The
        // result becomes negative once a refresh is overdue.
        return duration - (now - saved);
    }

    public void sendAdIdAnalytics() {
        // Runs on its own thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and
        // refuses to run on the main thread. Any failure, such as Play Services being unavailable,
        // is logged and nothing is sent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // ----- 解析 SDK に送信するデータ（広告IDの取得） -----
                try {
                    Bundle bundle = new Bundle();
                    String hash_id = MbaasMember.getMemberIdHash();
                    Context ctx = getApplicationContext();
                    AdvertisingIdClient.Info adInfo = null;
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    String adid = adInfo.getId();
                    boolean flag = adInfo.isLimitAdTrackingEnabled();

                    bundle.putString("adid", adid);

                    // 解析 SDKに送信
                    firebaseAnalytics.setUserId(hash_id);
                    // The limit-ad-tracking flag is only logged and never sent. A null member hash
                    // passed to setUserId removes the Firebase user id.
                    firebaseAnalytics.logEvent("data_analysis", bundle);

                    Logger.logDebug("adid : " + adid);
                    Logger.logDebug("OptoutFlag : " + String.valueOf(flag));
                    Logger.logDebug("hash_id : " + hash_id);

                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });
        thread.start();
    }

    /**
     * While the push-sync-pending flag is set, a mismatch between notificationManagerCompat.areNotificationsEnabled()
     * and Popinfo is left alone and the flag is kept, so the next call checks again. Once the two
     * match, the flag is cleared. From then on, any mismatch is resolved by copying that value
     * into Popinfo.
     */
    public void syncPopinfoPush() {
        // Android側プッシュ状態を取得してPOPinfoSDKのONOFF状態を同期する
        androidx.core.app.NotificationManagerCompat notificationManagerCompat = androidx.core.app.NotificationManagerCompat.from(SEJApplication.this.getApplicationContext());

        boolean enabled = false;
        // Without the pending flag, the check below copies the OS setting to Popinfo directly.
        if (AppPrefs.hasOsPushEnabledSetting(this.getApplicationContext())) {
            // POPInfoSDKのPush状態を取得
            enabled = PopinfoSettingUtils.isPushEnabled(getApplicationContext());

            if( notificationManagerCompat.areNotificationsEnabled() != enabled ) {
                // PopinfoSDKのPush状態とOSの通知状態に差異があればログを出して終了する
                Logger.logDebug("popinfo push enabled exists os settings.");
                return;
            }
            // 差異が無かった場合はフラグを消す
            AppPrefs.removeOsPushEnabled(this.getApplicationContext());
            Logger.logDebug("popinfo push enabled remove os settings.");
        }

        // OS側、Popinfo側それぞれのPush状態を見て状態がことなっていたらOSの状態をPopinfo側に設定する。
        if( notificationManagerCompat.areNotificationsEnabled() != PopinfoSettingUtils.isPushEnabled(getApplicationContext())) {
            // setPushEnabled is asynchronous. Its result is only logged, and the next call
            // compares the two settings again.
            Logger.logDebug("popinfo push enabled trying to set =" + notificationManagerCompat.areNotificationsEnabled());
            PopinfoSettingUtils.setPushEnabled(
                    getApplicationContext(),
                    notificationManagerCompat.areNotificationsEnabled(),
                    new PopinfoAsyncCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            Logger.logDebug("popinfo setPushEnabled result=" + result);
                        }
                    }
            );
        }
    }

    /**
     * Skipped when location is already enabled, so calling it twice sends at most one request.
     */
    private void enablePopinfoLocation() {
        if (!PopinfoSettingUtils.isLocationEnabled(this)) {
            PopinfoSettingUtils.setLocationEnabled(this, true, new PopinfoAsyncCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    Logger.logDebug("SEJPopInfo setLocationEnabled : ret = " + result);
                }
            });
        }
    }

    /**
     * Changes the source only when the current mode differs from popinfo_location_value. Location
     * is enabled only after the SDK confirms the change.
     */
    private void setPopinfoLocationSource() {

        String currentLocationSettings = PopinfoSettingUtils.getLocationMode(this);

        if (!getString(R.string.popinfo_location_value).equals(currentLocationSettings)) {
            PopinfoSettingUtils.setLocationSource(this, getString(R.string.popinfo_location_value), new PopinfoAsyncCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    Logger.logDebug("SEJPopInfo setLocationSource bluetooth : ret = " + result);

                    if(result) {
                        enablePopinfoLocation();
                    }
                }
            });
        }
    }

    /**
     * Also calls enablePopinfoLocation directly, so location is enabled even when no source change
     * is needed.
     */
    public void checkLocation() {
        Logger.logDebug("SEJPopInfo checkLocation");

        setPopinfoLocationSource();
        enablePopinfoLocation();
    }

    private void clearAppsFlyerUserId() {
        AppsFlyerLib.getInstance().setCustomerUserId("");
    }


    /**
     * sendGaHitOrScreen, sendEvent and trackEvent are the names the screens send events by.
     */
    public void sendGaHitOrScreen(String category, String action, String label) {
        sendGa4Hit(category, action, label);
    }

    public void sendScreenName(String screenName) {
        sendScreenView(screenName);
    }

    public void sendAppsFlyerEvent(String label) {
        logAppsFlyerEvent(label);
    }

    public String getRegionCode() {
        return getRegionCodeOrDefault();
    }

    public String getCachedResidence() {
        return getStoredResidence();
    }

    /**
     * The member's one-time token, as the home's topics, unread-news, banner and pickup requests
     * and the survey cookie send it.
     */
    public String getMemberId() {
        return getLoginToken();
    }

    public void setRegionCodeValue(String regionCode) {
        setRegionCode(regionCode);
    }

    public void deferRestoreStartup() {
        scheduleSplashEnd();
    }

    public void deferScreenRestore() {
        schedulePendingScreen();
    }

    /**
     * No network error was shown in the last 1.5 s: the product lists' loads and error dialogs wait only for that
     * window (the ranking page opens it before its error dialog, a new search closes it), never for a tap.
     */
    public boolean isPopinfoLocationPending() {
        return isMenuPending();
    }

    /**
     * The screen's leaving, as deferScreenRestore: called where the other lists call that (before a detail opens,
     * on pause, before an error dialog), so the lists keep their week and place on return.
     */
    public void deferPopinfoRestore() {
        schedulePendingScreen();
    }

    public void sendEvent(String category, String action, String label) {
        sendGa4Hit(category, action, label);
    }

    public void trackEvent(String category, String action, String label) {
        sendGa4Hit(category, action, label);
    }

    /**
     * When a member hash exists, the hash goes to sendGa4EventAll as custom dimension 1 and the
     * Firebase user id. Otherwise a plain tracker event and a Firebase event without a user id are
     * sent.
     */
    public void sendGa4Hit(String category, String action, String label) {
        if (trackingEnabled) {
            String memberIdHash = MbaasMember.getMemberIdHash();
            if (!TextUtils.isEmpty(memberIdHash)) {
                sendGa4EventAll(category, action, label, memberIdHash, null);
            } else {
                Logger.logDebug("GoogleAnalytics GAE::" + category + ":" + action + ":" + label);
                Tracker t = getTracker();
                HitBuilders.HitBuilder builder = buildEventBuilder(category, action, label);
                t.send(builder.build());
                sendGa4Event(category, action, label, null,null);
            }
        }
    }

    /**
     * userId goes into custom dimension 1 and accountType into dimension 2, each only when
     * non-empty. The same values are passed to sendGa4Event, which also stores them in Firebase.
     */
    public void sendGa4EventAll(String category, String action, String label,@Nullable String userId, @Nullable String accountType) {
        if (trackingEnabled) {
            Logger.logDebug("GoogleAnalytics GAECD::" + category + ":" + action + ":" + label + ":" + userId + ":" + accountType);
            Tracker t = getTracker();
            HitBuilders.EventBuilder builder = buildEventBuilder(category, action, label);
            if (!TextUtils.isEmpty(userId)) {
                builder.setCustomDimension(1, userId);
            }

            if (!TextUtils.isEmpty(accountType)) {
                builder.setCustomDimension(2, accountType);
            }

            t.send(builder.build());

            sendGa4Event(category, action, label, userId, accountType);
        }
    }


    /**
     * setScreenName stays on the tracker for later hits until another screen name is set.
     */
    public void sendScreenViewCustom(String screenName, @Nullable String userId, @Nullable String accountType) {
        if (trackingEnabled && screenName != null) {
            Logger.logDebug("GoogleAnalytics GASNCD:" + screenName + ":" + userId + ":" + accountType);
            Tracker t = getTracker();
            t.setScreenName(screenName);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            if (!TextUtils.isEmpty(userId)) {
                builder.setCustomDimension(1, userId);
            }

            if (!TextUtils.isEmpty(accountType)) {
                builder.setCustomDimension(2, accountType);
            }

            getTracker().send(builder.build());

            sendScreenViewGa4(screenName, userId, accountType);
        }
    }

    public long timeMillisForHHmmss(String time) {
        // The fallback when parsing fails is the current time, so a bad argument moves no cut-off.
        long returnValue = Calendar.getInstance().getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
        try {
            Date date = sdf.parse(time);
            Calendar settingCalendar = Calendar.getInstance();
            settingCalendar.setTime(date);

            Calendar now = Calendar.getInstance();

            // 設定された日付付き時刻を作成
            int y = now.get(Calendar.YEAR);
            int m = now.get(Calendar.MONTH);
            int d = now.get(Calendar.DAY_OF_MONTH);
            // The parsed time of day is moved to today's date. Example: "090000" becomes today
            // 09:00.
            settingCalendar.set(y, m, d);

            // 現在時刻が設定時刻より前の場合は前日の時刻にする
            if (now.getTimeInMillis() < settingCalendar.getTimeInMillis()) {
                // Not yet past today's time, so yesterday's is used. Example: "090000" at 08:30
                // gives yesterday 09:00, and at 10:00 it gives today 09:00.
                returnValue = settingCalendar.getTimeInMillis() - (1000L * 24L * 60L * 60L); // 一日前
            } else {
                returnValue = settingCalendar.getTimeInMillis();
            }

        } catch (ParseException e) {
            Logger.logError(e);
        }

        return returnValue;
    }

    public Tracker getTracker() {
        // Creating the tracker lazily under the lock ensures that concurrent first calls build
        // only one tracker and install only one crash reporter.
        synchronized (this) {
            if (tracker == null) {
                initGoogleAnalytics();
            }
        }
        return tracker;
    }

    /**
     * foregroundCount goes up on resume, once per activity until it stops, and down on stop, never
     * below 0. On destroy it is clamped to the number of live activities. isNotInForeground reads
     * this count.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Makes a repeated onResume without an onStop count once, and lets only activities that
         * were counted decrease the count.
         */
        private final Set<Activity> countedActivities = new HashSet<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityList.add(activity);
            Logger.logDebug("ActivityLifecycleCallbacks: →(" + activity.getClass().getSimpleName()
                    + ", savedInstanceState=" + savedInstanceState + ")  listsize=" + activityList.size());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // メモリリークを防ぐ為にactivityListにはActivityが蓄積しないようにします。
            activityList.remove(activity);
            int number = activityList.size();
            // Ensures the count never exceeds the number of live activities, for example when an
            // activity is destroyed without a stop being counted.
            if (number < foregroundCount) {
                foregroundCount = number;
            }
            Logger.logDebug("ActivityLifecycleCallbacks: ←(" + activity.getClass().getSimpleName()
                    + ")  listsize=" + number);
            // Shuts the image loader down once no counted activity is in the foreground at the
            // time an activity is destroyed.
            if (foregroundCount == 0) {
                ImageLoader.shutdown();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.logDebug("ActivityLifecycleCallbacks: ←←←(" + activity.getClass().getSimpleName() + ") ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (countedActivities.add(activity)) {
                foregroundCount++;
            }
            Logger.logDebug("ActivityLifecycleCallbacks: →→→(" + activity.getClass().getSimpleName() + ") ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.logDebug("ActivityLifecycleCallbacks: →→(" + activity.getClass().getSimpleName() + ") ");

            // The detector is created once, with the first activity that starts, and then kept.
            // isTampered() is checked on every start.
            if (rootDetector == null) {
                // check() runs only here, once per process. isTampered() below reads the stored
                // result on every start.
                rootDetector = new GizmoChecker(activity);
                rootDetector.check();
            }

            // ルート化検知を行う
            if (rootDetector.isTampered()) {
                // The dialog is shown over each activity that starts while tampering is reported.
                // Its button finishes only that activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("エラー");
                builder.setMessage(
                        "お使いの端末において特定の改変(Root化など)が検出されたためアプリを起動できません。\n(エラーコード：000062)");
                builder.setPositiveButton("アプリを終了",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activity.finish();
                            }
                        });
                AlertDialog dlg = builder.create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (countedActivities.remove(activity) && foregroundCount > 0) {
                foregroundCount--;
            }
            Logger.logDebug("ActivityLifecycleCallbacks: ←←(" + activity.getClass().getSimpleName() + ") ");
        }
    }

    public DrawerLayout.SimpleDrawerListener createDrawerListener(@Nullable DrawerOpenListener drawerOpenListener) {
        return new DrawerLayout.SimpleDrawerListener() {
            private float lastSlideOffset = 0f;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Counts an opening only when the previous offset was exactly 0, so one opening
                // sends one screen view. A new opening is detected only after the drawer reports
                // offset 0 again.
                if (lastSlideOffset == 0.0f && slideOffset > lastSlideOffset) {
                    onMenuOpened();

                    // No stored login id sends the guest menu screen name. Any stored id sends the
                    // member one.
                    String loginId = getStoredLoginId();
                    if (loginId == null) {
                        sendScreenView(getString(R.string.screen_name_menu_guest));
                    } else {
                        sendScreenView(getString(R.string.screen_name_menu));
                    }
                }
                lastSlideOffset = slideOffset;
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (!listeners.isEmpty()) {
                        for (BaseListener listener : listeners) {
                            if (listener == null) continue;
                            if (listener instanceof MenuListener) {
                                MenuListener menuListener = (MenuListener) listener;
                                menuListener.onCancel();
                            }
                        }
                    }
            }

            // Sends the menu event and then calls the optional listener passed to
            // createDrawerListener.
            private void onMenuOpened() {
                sendGa4Hit(getString(R.string.event_category_header_menu), getString(R.string.event_action_slide_menu_btn), null);

                if (drawerOpenListener != null) {
                    drawerOpenListener.onDrawerOpen();
                }
            }
        };
    }

    public boolean isNotInForeground() {
        return foregroundCount == 0;
    }

    public void notifyBadgeChanged(boolean initialized) {
        // Saves badgeAchieves as the stored achievements and clears the first-login flag in one
        // write. The next isBadgeNewlyAchieved therefore compares against this list and uses the
        // non-first-login rules.
        loginInfo.setBadgeAchieveInfo(BadgeAchieveInfo.convertToMap(badgeAchieves));
        loginInfo.setFirstLoginKubunNone();
        AppPrefs.saveLoginInfo(this.getApplicationContext(), loginInfo);

        if (badgeListener != null) {
            badgeListener.onBadgeChanged(initialized);
        }
    }

    public boolean isLegacyRank() {
        return rankType == 1;
    }

    public String buildUrl(String urlParameter) {
        // Requires a stored AppProperty, because getAppProperty() is dereferenced without a check.
        // Example: urlParameter "x" appends "appid=x&ksappcd=01&toparam=" to the link URL.
        String baseUrl = getAppProperty().getLinkURL(this, "7id_state_issue_url");
        String params = "appid=" + urlParameter + "&ksappcd=01&toparam=";
        return UrlUtils.appendQuery(baseUrl, params);
    }

    public String getEncodedLinkUrl(String url) {
        return buildUrl(Uri.encode(url));
    }

    public void logAppsFlyerEvent(String label) {
        // af_content is the label without its first four characters. Example: "btn_home" gives
        // "home". A label shorter than four characters throws StringIndexOutOfBoundsException.
        String content = label.substring(4);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content", content);
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), label, eventValue);
        Logger.logDebug("AppsFlyer#sendEvent = " + content + "," + label);
    }

    /**
     * Starts MainActivity through the Application context, hence NEW_TASK, together with
     * CLEAR_TOP. The caller's transition is suppressed and its result set to canceled. 500 ms
     * later ActivityCompat.finishAffinity is called on the caller, and any exception is ignored.
     */
    public void restartMainActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.setResult(Activity.RESULT_CANCELED);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    androidx.core.app.ActivityCompat.finishAffinity(activity);
                } catch (Exception e) {
                }

            }
        }, 500);
    }

    @Override
    public androidx.core.app.NotificationCompat.Builder setupNotificationBuilder(@NonNull Context context, @NonNull NotificationMessage notificationMessage) {
        // Starts from the SDK's default builder and channel, then sets the app's icon and colour.
        // The media image is downloaded while the notification is built. A failed download or a
        // missing URL falls back to the bundled large icon without a big picture.
        androidx.core.app.NotificationCompat.Builder builder = NotificationManager.getDefaultNotificationBuilder(
                context,
                notificationMessage,
                NotificationManager.createDefaultNotificationChannel(context),
                R.drawable.notification_small_icon);

        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setColor(SEJApplication.this.getResources().getColor(R.color.sejColor));

        String url = notificationMessage.mediaUrl();

        Bitmap image = null;
        try {
            image = ImageLoader.fetchBitmap(context, url);
        } catch (IOException e) {
        }

        if (image != null) {
            builder.setLargeIcon(image);
            androidx.core.app.NotificationCompat.BigPictureStyle style = new androidx.core.app.NotificationCompat.BigPictureStyle();
            style.bigPicture(image);
            builder.setStyle(style);
        } else {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_large_icon);
            builder.setLargeIcon(image);
        }

        Map<String, String> keyValMap = notificationMessage.customKeys();
        logCustomKeys(keyValMap);

        // A push without a "url" custom key still opens SchemePushActivity, with an empty url
        // extra.
        String appSchemeUrl = keyValMap.get("url");
        if (appSchemeUrl == null) {
            appSchemeUrl = "";
        }
        Intent intent = SEJApplication.createSchemePushIntent(context, appSchemeUrl, SEJApplication.PushType.SalesForce);

        // The notification id is the request code, so each notification gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when an id repeats. The SDK's
        // redirect wraps the intent so that opening the notification is recorded for analytics.
        builder.setContentIntent(NotificationManager.redirectIntentForAnalytics(this, PendingIntent.getActivity(context, notificationMessage.notificationId(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT), notificationMessage, true));
        // On Android O and later the channel's sound applies, not this one.
        builder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_sound));
        return builder;
    }

    /**
     * Keys that are empty are skipped. A null or empty map logs only the header line.
     */
    private void logCustomKeys(Map<String, String> keyValMap) {
        StringBuilder extrabuilder = new StringBuilder("SFDC customkey : \n");
        if (null != keyValMap && !keyValMap.isEmpty()) {
            for (String key : keyValMap.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    extrabuilder.append(" key : ").append(key)
                            .append(", value : ").append(keyValMap.get(key)).append("\n");
                }
            }
        }
        Logger.logDebug(extrabuilder.toString());
    }

    /**
     * The enrolment screen uses the same authenticators, BIOMETRIC_STRONG, as getBiometricStatus;
     * change the two together.
     */
    public void openBiometricSettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // R以上の生体認証設定画面
            intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 指紋認証設定画面
            intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        try {
            // A device with no handler for the chosen settings screen throws, and the catch opens
            // the general settings screen instead.
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            // 何らかの原因で起動が失敗したときは通常の設定画面を起動する
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * On R and later the authenticators are BIOMETRIC_STRONG | DEVICE_CREDENTIAL when successCancel is
     * true and BIOMETRIC_STRONG otherwise.
     * The false branch also passes the biometric_prompt_cancel string on every version.
     */
    public BiometricPrompt.PromptInfo buildBiometricPrompt(boolean successCancel) {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setTitle(getString(R.string.biometric_prompt_title));
        builder.setSubtitle(getString(R.string.biometric_prompt_subtitle));

        if (successCancel) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
            } else {
                builder.setDeviceCredentialAllowed(true);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
                builder.setNegativeButtonText(getString(R.string.biometric_prompt_cancel));
            } else {
                builder.setDeviceCredentialAllowed(false);
                builder.setNegativeButtonText(getString(R.string.biometric_prompt_cancel));

            }
        }

        return builder.build();
    }

    public int getBiometricStatus() {
        // Only strong biometrics count. isBiometricAvailable, isBiometricEnrolled and
        // verifyLoginState all depend on this check.
        return BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    public boolean syncContactKey() {
        String hash = MbaasMember.getMemberIdHash();
        boolean result = false;
        // Returns false without a member hash. It also returns false while Marketing Cloud is not
        // ready, because nothing is queued, unlike registerContactKey.
        if (TextUtils.isEmpty(hash)) {
            // ログイン状態不正時は何もしない
            return false;
        }

        String hashedKey = encodeHash(hash);

        // ログインユーザ情報でSDK初期化が完了した時はHashedContactKeyに設定する
        if (MarketingCloudSdk.isReady()) {
            RegistrationManager rm = MarketingCloudSdk.getInstance().getRegistrationManager();

            Logger.logDebug("[SMC] setContactKey前 ContactKey = " + rm.getContactKey());

            // The return value reflects only this commit. The inbox refresh below is scheduled
            // even when the commit fails.
            result = rm.edit().setContactKey(hashedKey).commit();
            if (result) {
                Logger.logDebug("[SMC] setContactKey成功 Hash = " + hashedKey + ", NEW ContactKey = " + rm.getContactKey());
            } else {
                Logger.logDebug("[SMC] setContactKey失敗 Hash = " + hashedKey);
            }


            // Uses the calling thread's Looper. The first run happens at once, and each later one
            // 120,000 ms (2 minutes) after the previous.
            final Handler handler = new Handler();
            handler.post(new Runnable() {

                int count = 0;

                @Override
                public void run() {

                    count++;
                    Logger.logDebug("[SMC] refreshInbox count = " + count);

                    // count reaches 7 on the seventh run, which stops without refreshing. Example:
                    // refreshes happen at 0, 2, 4, 6, 8 and 10 minutes, and the chain ends at 12
                    // minutes.
                    if (count >= 7) {
                        Logger.logDebug("[SMC] refreshInbox completed.");
                        return;
                    }

                    // refreshInboxを2分おきに6回呼び出す
                    MarketingCloudSdk.getInstance().getInboxMessageManager().refreshInbox(null);

                    handler.postDelayed(this, 120000);

                }

            });
        }
        return result;
    }


}
