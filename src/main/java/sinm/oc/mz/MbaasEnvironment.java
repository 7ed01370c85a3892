/*
 * Keeps the SDK's process-wide settings and session values in static fields. Manifest meta-data
 * supplies the API key, app id, base URL, project number and app division. Device facts come from
 * the platform, and user values such as tokens, member id and login type are stored in a private
 * SharedPreferences file, with both keys and values passed through AESUtil encryption. initialize
 * must run first: it binds the context, migrates old plaintext entries once, fills the caches,
 * reads the manifest, captures device info and starts a background sync with the server. Getters
 * fill their field from storage on first use, setters write storage and the field together, and
 * delete methods clear both. setMBaasHeader copies the cached fields onto every request.
 */
package sinm.oc.mz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.springframework.http.HttpHeaders;

import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasInitializeException;
import sinm.oc.mz.exception.MbaasSystemException;

/***
 * MBaaSの環境情報(グローバル変数)クラス
 */
final public class MbaasEnvironment {

    static enum ERequestKind {
        CREATE,
        UPDATE,
        GET,
        DELETE
    }

    static final String TAG = "MbaasEnvironment";
    /**
     * Manifest meta-data names; loadAuthentication requires apiKey, appId and baseURL, while
     * projectNumber and appDivision are optional and debugMode is read only by isDebugMode.
     */
    private static final String MANIFEST_API_KEY = "apiKey";
    private static final String MANIFEST_APPLICATION_ID = "appId";
    private static final String MANIFEST_BASE_URL = "baseURL";
    private static final String MANIFEST_PROJECT_NUMBER = "projectNumber";
    private static final String MANIFEST_DEBUG_MODE = "debugMode";
    private static final String MANIFEST_APP_DIVSION = "appDivision";
    /**
     * Request header names filled by setMBaasHeader, one per cached field plus the fixed OS type.
     */
    private static final String HEADER_META_APPID = "X-APP-ID";
    private static final String HEADER_META_APIKEY = "X-API-KEY";
    private static final String HEADER_META_DEVICEID = "X-DEVICE-ID";
    private static final String HEADER_META_AUTHTOKEN = "X-AUTH-TOKEN";
    private static final String HEADER_META_OS = "X-OS-TYPE";
    private static final String HEADER_META_OS_VERSION = "X-OS-VERSION";
    private static final String HEADER_META_APP_VERSION = "X-APP-VERSION";
    private static final String HEADER_META_SDK_VERSION = "X-SDK-VERSION";
    private static final String HEADER_META_DEVICE_MODEL = "X-DEVICE-MODEL";
    private static final String HEADER_META_DEVICE_TYPE = "X-DEVICE-TYPE";
    private static final String HEADER_META_APP_DIVISION = "X-APP-DIVISION";

    /**
     * Caches of stored values. authToken, deviceId, omniToken and registrationId are reread from
     * preferences while null or blank; memberId, memberIdHash and loginType only while null.
     */
    static private String authToken;
    static private String apiKey;
    static private String appId;
    static private String appVersion;
    static private String baseURL;
    static private String deviceId;
    static private String deviceModel;
    static private String deviceType;
    static private String omniToken;
    static private String memberId;
    static private String memberIdHash;
    static private String osVersion;
    static private String sdkVersion;
    static private String appDivision;
    /**
     * Null means the manifest has not been read yet; isDebugMode sets it once and keeps it.
     */
    static private Boolean debugMode;
    static private Context applicationContext;
    static private MbaasLoginType loginType;
    static String projectNumber;
    /**
     * Starts as "" rather than null, so the blank check in getRegistrationId reads storage on the
     * first call.
     */
    static String registrationId = "";

    static String getAppDivision() { return appDivision; }

    static String getAppId() {
        return appId;
    }
    static String getAuthToken() {
        // The encrypted key is looked up with a null default to tell an absent entry from a stored
        // one; absent leaves "" cached, which is blank, so every later call looks again until a
        // token is saved. sharedPref must already be set by initialize.
        if (StringUtil.isNullOrBlank(authToken)) {
            AESUtil util = AESUtil.getInstance();
            if (sharedPref.getString(util.encrypt("SYS_AUTH_TOKEN"),null) != null ) {
                authToken = sharedPref.getString(util.encrypt("SYS_AUTH_TOKEN"),"");
                authToken = util.decrypt(authToken);
            } else {
                authToken = "";
            }
        }                
        return authToken;
    }

    static String getBaseURL() {
        // Appends a slash so callers can join relative paths; a manifest value of x yields "x/",
        // and a value already ending in "/" gets a second one.
        return baseURL + "/";
    }

    static Context getContext() {
        return applicationContext;
    }

    /***
     * 現在のデバイス情報を取得
     * @param context デバイス情報のアプリケーションコンテキスト
     */
    private static void getCurrentDeviceInfo(Context context){

        // Stores the API level as text, e.g. level 28 becomes "28".
        osVersion = Integer.toString(Build.VERSION.SDK_INT);
        try {
            // Looks up the app's own version name; if the package lookup fails the header value
            // becomes "unknown".
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "unknown";
        }
        sdkVersion = "5.0.2";
        // MODEL and PRODUCT are sent as the device model and device type headers and compared
        // against stored copies by isDifferenceinDeviceInfo.
        deviceModel = android.os.Build.MODEL;
        deviceType = android.os.Build.PRODUCT;
    }

    /***
     * [Android] 暗号化された情報の復号化
     * @param key キー
     * @return 復号化した値
     */
    private static String getDecryptSharedPref(String key) {		
        // Stored keys are ciphertext, so the plain key is encrypted before the lookup and the
        // stored value is decrypted after it; a missing entry gives "" to decrypt.
        AESUtil util = AESUtil.getInstance();
        String value = sharedPref.getString(util.encrypt(key), "");            
        value = util.decrypt(value);
        return value;
    }

    /***
     * DeviceIDを取得
     * @return DeviceID
     */
    public static String getDeviceId() {
        // Same lazy load as getAuthToken. initialize relies on this returning blank on a fresh
        // install to decide whether to create a user.
        if (StringUtil.isNullOrBlank(deviceId)) {
            AESUtil util = AESUtil.getInstance();
            if (sharedPref.getString(util.encrypt("SYS_DEVICEID"),null) != null) {
                deviceId = sharedPref.getString(util.encrypt("SYS_DEVICEID"),"");
                deviceId = util.decrypt(deviceId);
            } else {
                deviceId = "";
            }
        }        
        return deviceId;
    }

    /***
     * ログインタイプを取得
     * @return ログインタイプ
     */
    static MbaasLoginType getLoginType() {
        // The default "NOT_LOGIN" is never encrypted, so it goes straight to valueOf; any other
        // stored string is ciphertext and is decrypted first. Unlike the other getters this checks
        // sharedPref and returns null before initialize.
        AESUtil util = AESUtil.getInstance();
        if (loginType == null){ 
            if (sharedPref != null) {
                String logintype = sharedPref.getString(util.encrypt("SYS_LOGIN_TYPE"), "NOT_LOGIN");
                if (StringUtil.isNullOrBlank(logintype) || logintype.equals("NOT_LOGIN")) {
                    loginType = MbaasLoginType.valueOf(logintype);
                } else {
                    logintype = util.decrypt(logintype);
                    loginType = MbaasLoginType.valueOf(logintype);
                } 
            }
        }    
        return loginType;
    }

    /***
     * 会員番号を取得
     * @return 会員番号
     */
    static String getMemberId() {
        // Only null triggers a read, so an absent entry caches "" and is not looked up again until
        // deleteMemberId resets the field to null or setMemberId replaces it.
        if (memberId == null) {
            AESUtil util = AESUtil.getInstance();
            if (sharedPref.getString(util.encrypt("SYS_MEMBER_ID"), null) != null) {
                memberId = sharedPref.getString(util.encrypt("SYS_MEMBER_ID"), "");
                memberId = util.decrypt(memberId);
            } else {
                memberId = "";
            }
        } 
            
        return memberId;
    }

    static String getMemberIdHash() {
        // Same null-only caching as getMemberId, keyed on the hash entry.
        if (memberIdHash == null) {
            AESUtil util = AESUtil.getInstance();
            if (sharedPref.getString(util.encrypt("SYS_MEMBER_ID_HASH"),null) != null){
                memberIdHash = sharedPref.getString(util.encrypt("SYS_MEMBER_ID_HASH"),"");
                memberIdHash = util.decrypt(memberIdHash);
            } else {
                memberIdHash = "";
            }
        } 
        
        return memberIdHash;
    }

    /***
     * OMNI Tokenを取得
     * @return OMNI Token
     */
    static String getOmniToken() {
        // Lazy load like getAuthToken; a blank cache is read again on every call.
        if (StringUtil.isNullOrBlank(omniToken)) {
            AESUtil util = AESUtil.getInstance();
            if (sharedPref.getString(util.encrypt("SYS_OMNI_TOKEN"), null) != null) {
                omniToken = sharedPref.getString(util.encrypt("SYS_OMNI_TOKEN"), "");
                omniToken = util.decrypt(omniToken);
            } else {
                omniToken = "";
            }
        }
        return omniToken;
    }

    static String getPermissions() {
        // No cache field: every call reads and decrypts storage, and an absent entry returns "".
        AESUtil util = AESUtil.getInstance();
        if (sharedPref.getString(util.encrypt("SYS_PERMISSIONS"), null) != null) {
            String permissionStr = sharedPref.getString(util.encrypt("SYS_PERMISSIONS"), "");
            permissionStr = util.decrypt(permissionStr);
            return permissionStr;
        } else
            return "";
    }

    static String getProjectNumber() {
        // In initialize this runs before loadAuthentication, so the stored value is cached first
        // and a projectNumber in the manifest then replaces it.
        AESUtil util = AESUtil.getInstance();
        if (projectNumber== null) {
            if (sharedPref.getString(util.encrypt("SYS_PROJECT_NUMBER"), null) != null) {
                projectNumber = sharedPref.getString(util.encrypt("SYS_PROJECT_NUMBER"), "");
                projectNumber = util.decrypt(projectNumber);
            } else {
                projectNumber = "";
            }
        }            
        return projectNumber;
    }

    /***
     * Registration IDを取得
     * @return Registration ID
     */
    public static String getRegistrationId() {
        // Cached like getAuthToken; updateDeviceInfo may later overwrite the field with a fresh
        // Firebase token that is persisted only by saveDeviceInfo.
        if (StringUtil.isNullOrBlank(registrationId)) {
            AESUtil util = AESUtil.getInstance();
            if (sharedPref.getString(util.encrypt("SYS_REGISTRATION_ID"), null) != null) {
                registrationId = sharedPref.getString(util.encrypt("SYS_REGISTRATION_ID"), "");
                registrationId = util.decrypt(registrationId);
            } else {
                registrationId = "";
            }
        }
        return registrationId;
    }
    
    /**
     * Private preferences file "sinm.oc.mz.userdata"; null until initialize or migrateStrageKey
     * opens it. Setters and delete methods skip storage while it is null; most getters do not
     * check.
     */
    private static SharedPreferences sharedPref;

    /**
     * All members are static, so the class is never instantiated.
     */
    private MbaasEnvironment() { /*private*/ }

    /***
     * Google Play開発者サービスが利用可能か判定
     * @return 利用可能な場合true
     */
    static boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        // Uses applicationContext, so initialize must have run; any result other than SUCCESS,
        // such as missing or outdated services, counts as unavailable.
        int result = googleAPI.isGooglePlayServicesAvailable(applicationContext);
        
        if (result != ConnectionResult.SUCCESS){
            MbaasLog.d(TAG,"Unavailable google-play-services.");
            return false;
        }
        return true;
    }

    /***
     * 認証トークンを削除
     */
    static void deleteAuthToken(){
        if (sharedPref != null) {
            AESUtil util = AESUtil.getInstance();
            // commit writes synchronously. Nulling the field makes getAuthToken read storage
            // again, find nothing and return "".
            sharedPref.edit().remove(util.encrypt("SYS_AUTH_TOKEN")).commit();
        }
        authToken = null;
    }

    /***
     * 認証タイプを削除
     */
    static void deleteLoginType(){
        if (sharedPref != null) {
            AESUtil util = AESUtil.getInstance();
            // After this, getLoginType reads storage again and falls back to NOT_LOGIN.
            sharedPref.edit().remove(util.encrypt("SYS_LOGIN_TYPE")).commit();
        }
        loginType = null;
    }

    /***
     * 会員IDを削除
     */
    static void deleteMemberId(){
        if (sharedPref != null) {
            AESUtil util = AESUtil.getInstance();
            // Resetting to null matters here because getMemberId reloads only on null.
            sharedPref.edit().remove(util.encrypt("SYS_MEMBER_ID")).commit();
        }
        memberId = null;
    }

    /***
     * 会員IDのハッシュを削除
     */
    static void deleteMemberIdHash() {
        if (sharedPref != null) {
            AESUtil util = AESUtil.getInstance();
            // Resetting to null lets getMemberIdHash reload, as it only checks for null.
            sharedPref.edit().remove(util.encrypt("SYS_MEMBER_ID_HASH")).commit();
        }
        memberIdHash = null;
    }

    /***
     * OmniTokenを削除
     */
    static void deleteOmniToken() {
        if (sharedPref != null) {
            AESUtil util = AESUtil.getInstance();
            // Clears the stored token and the cache; the next getOmniToken returns "".
            sharedPref.edit().remove(util.encrypt("SYS_OMNI_TOKEN")).commit();
        }
        omniToken = null;
    }

    /***
     * 権限リストを削除
     */
    static void deletePermissions() {
        if (sharedPref != null) {
            AESUtil util = AESUtil.getInstance();
            // Permissions have no cache field, so removing the entry is enough.
            sharedPref.edit().remove(util.encrypt("SYS_PERMISSIONS")).commit();
        }
    }

    /***
     * MBaaS環境情報の初期化
     * @throws MbaasInitializeException
     * @throws MbaasSystemException
     */
    public static void initialize(Context context) throws MbaasInitializeException, MbaasSystemException {
        AESUtil util = AESUtil.getInstance();
        // The order below matters: preferences must be open before the migration check, cached
        // values are loaded before manifest values override them, and device info is captured
        // before it is compared.
        MbaasEnvironment.applicationContext = context;
        MbaasLog.d(TAG, "initialize");
        // Opened here because the migration check on the next line reads it.
        sharedPref = applicationContext.getSharedPreferences("sinm.oc.mz.userdata", applicationContext.MODE_PRIVATE);
        // 暗号化キー移行済みでなければ移行する
        if (sharedPref.getString(util.encrypt("OMNI_ENCRYPTED_KEY"), "").equals("")) {
            // migrateStrageKey writes the marker when it finishes, so later launches skip this
            // branch.
            migrateStrageKey(context);
        }
        // Fills the caches, including deviceId, which the blank check below depends on.
        loadSharedPreferences();
        loadAuthentication(context);
        // Captures current device values in memory only; the stored copies stay as they were so
        // updateDeviceInfo can detect a change.
        getCurrentDeviceInfo(context);
        // A blank device id means none is stored, as on a first launch: a user is created and the
        // current device info is saved as the baseline.
        if (StringUtil.isNullOrBlank(deviceId)) {
            MbaasUser.create();
            saveDeviceInfo();
        }
        // Starts in the background; initialize returns before the token request or server update
        // completes.
        updateDeviceInfo();
    }

    /***
     * デバッグモードか否かを取得
     * @return デバッグモードの場合true
     */
    synchronized static boolean isDebugMode() {
        // Synchronized and computed once; false is cached before the lookup, so a failed package
        // lookup leaves debug mode off for the process.
        if ( debugMode == null ) {
            debugMode = false;
            PackageManager pm;
            ApplicationInfo apInfo;
            try {
                Context context = MbaasEnvironment.getContext();
                pm = context.getPackageManager();
                apInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return debugMode;
            }

            Bundle metaData = apInfo.metaData;
            if (metaData.containsKey(MANIFEST_DEBUG_MODE)) {
                // Boolean.valueOf yields true only for the text "true" in any case; any other
                // value turns debug mode off.
                debugMode = Boolean.valueOf(metaData.getString(MANIFEST_DEBUG_MODE));
            }
        }
        return debugMode;
    }

    synchronized static boolean isDifferenceinDeviceInfo() {
        // Each in-memory value is compared with its decrypted stored copy, and any mismatch
        // returns true; e.g. osVersion "29" after an OS upgrade against a stored "28". Calls
        // equals on the fields, so they must be non-null, as set by initialize.
        if (!osVersion.equals(getDecryptSharedPref("SYS_OS_VERSION")) ||
                !appVersion.equals(getDecryptSharedPref("SYS_APP_VERSION")) ||
                !sdkVersion.equals(getDecryptSharedPref("SYS_SDK_VERSION")) ||
                !deviceModel.equals(getDecryptSharedPref("SYS_DEVICE_MODEL")) ||
                !deviceType.equals(getDecryptSharedPref("SYS_DEVICE_TYPE")) ||
                !projectNumber.equals(getDecryptSharedPref("SYS_PROJECT_NUMBER")) ||
                !registrationId.equals(getDecryptSharedPref("SYS_REGISTRATION_ID"))) {
            return true;
        }
        return false;
    }

    static boolean isNetworkConnected() {
        // With no active network, getActiveNetworkInfo returns null, which counts as not
        // connected.
        ConnectivityManager cm = (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni != null) {
            return ni.isConnected();
        }
        return false;
    }

    private static void loadAuthentication(Context context) throws  MbaasInitializeException,MbaasSystemException
    {
        PackageManager pm;
        ApplicationInfo apInfo;
        // Failing to find the app's own package is reported as an SDK_ERROR system exception.
        try {
            pm = context.getPackageManager();
            apInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }

        String blankAttr = null;
        Bundle metaData = apInfo.metaData;

        // Checked in this order and only the first gap is reported; e.g. if both appId and baseURL
        // are missing, the BLANK exception names appId.
        if (!metaData.containsKey(MANIFEST_API_KEY)) {
            blankAttr = MANIFEST_API_KEY;
        } else if(!metaData.containsKey(MANIFEST_APPLICATION_ID)) {
            blankAttr = MANIFEST_APPLICATION_ID;
        } else if(!metaData.containsKey(MANIFEST_BASE_URL)) {
            blankAttr = MANIFEST_BASE_URL;
        }
        if (blankAttr != null) {
            throw new MbaasInitializeException(MbaasInitializeException.Code.BLANK, blankAttr);
        }

        apiKey =  metaData.getString(MANIFEST_API_KEY);
        appId =  metaData.getString(MANIFEST_APPLICATION_ID);
        baseURL = metaData.getString(MANIFEST_BASE_URL);
        if(metaData.containsKey(MANIFEST_PROJECT_NUMBER)) {
            // Read with get and String.valueOf rather than getString, so a number written in the
            // manifest is accepted as well as a string.
            projectNumber = String.valueOf(metaData.get(MANIFEST_PROJECT_NUMBER));
        }
        if(metaData.containsKey(MANIFEST_APP_DIVSION)) {
            appDivision = String.valueOf(metaData.get(MANIFEST_APP_DIVSION));
        }
    }

    /***
     * 共有アプリケーションを初期化
     */
    private static void loadSharedPreferences() {
        // Reopens the same file and calls the getters only to fill their caches; their return
        // values are discarded.
        sharedPref = applicationContext.getSharedPreferences("sinm.oc.mz.userdata", applicationContext.MODE_PRIVATE); 
        getDeviceId();
        getAuthToken();
        getLoginType();
        getMemberId();
        getRegistrationId();
        getProjectNumber();
    } 
    
    /***
     * 暗号化前のキーで保存していたものを暗号化キーへ移行するためのメソッド
     * @param ctx アプリケーションコンテキスト
     */
    public static void migrateStrageKey(Context ctx) {
        // For each old plaintext key, the value is copied to its encrypted key through the
        // matching setter, and the plaintext entry is removed only once the encrypted entry reads
        // back non-empty. apply updates the in-memory preferences at once, so that read sees the
        // new value.
        AESUtil util = AESUtil.getInstance();
        MbaasEnvironment.applicationContext = ctx;
        sharedPref = applicationContext.getSharedPreferences("sinm.oc.mz.userdata", applicationContext.MODE_PRIVATE);
        if (!sharedPref.getString("SYS_DEVICEID", "").equals("")) {
            String deviceId = sharedPref.getString("SYS_DEVICEID","");
            setDeviceId(deviceId);            
            if (!sharedPref.getString(util.encrypt("SYS_DEVICEID"), "").equals("")) {
                sharedPref.edit().remove("SYS_DEVICEID").commit();
            }
        }
        // If any old device entry exists, the OS, app, SDK, model and type values are recaptured
        // from the device instead of copied, while registration id and project number come from
        // the old entries; all seven are then saved encrypted.
        if (!sharedPref.getString("SYS_OS_VERSION", "").equals("") ||
            !sharedPref.getString("SYS_APP_VERSION", "").equals("") ||
            !sharedPref.getString("SYS_SDK_VERSION", "").equals("") ||
            !sharedPref.getString("SYS_DEVICE_MODEL", "").equals("") ||
            !sharedPref.getString("SYS_DEVICE_TYPE", "").equals("") ||
            !sharedPref.getString("SYS_PROJECT_NUMBER", "").equals("") ||
            !sharedPref.getString("SYS_REGISTRATION_ID", "").equals("")) { 
            getCurrentDeviceInfo(applicationContext);
            setRegistrationId(sharedPref.getString("SYS_REGISTRATION_ID", ""));
            projectNumber = sharedPref.getString("SYS_PROJECT_NUMBER", "");
            saveDeviceInfo();            
            // A single non-empty encrypted device entry is enough to drop all seven plaintext
            // device entries.
            if (!sharedPref.getString(util.encrypt("SYS_OS_VERSION"), "").equals("") ||
                !sharedPref.getString(util.encrypt("SYS_APP_VERSION"), "").equals("") ||
                !sharedPref.getString(util.encrypt("SYS_SDK_VERSION"), "").equals("") ||
                !sharedPref.getString(util.encrypt("SYS_DEVICE_MODEL"), "").equals("") ||
                !sharedPref.getString(util.encrypt("SYS_DEVICE_TYPE"), "").equals("") ||
                !sharedPref.getString(util.encrypt("SYS_PROJECT_NUMBER"), "").equals("") ||
                !sharedPref.getString(util.encrypt("SYS_REGISTRATION_ID"), "").equals("")) { 
                sharedPref.edit().remove("SYS_OS_VERSION").commit();
                sharedPref.edit().remove("SYS_APP_VERSION").commit();
                sharedPref.edit().remove("SYS_SDK_VERSION").commit();
                sharedPref.edit().remove("SYS_DEVICE_MODEL").commit();
                sharedPref.edit().remove("SYS_DEVICE_TYPE").commit();
                sharedPref.edit().remove("SYS_PROJECT_NUMBER").commit();
                sharedPref.edit().remove("SYS_REGISTRATION_ID").commit();
            }
        } 
        if (!sharedPref.getString("SYS_AUTH_TOKEN", "").equals("")) {
            String auth_token = sharedPref.getString("SYS_AUTH_TOKEN", "");
            setAuthToken(auth_token); 
            if (!sharedPref.getString(util.encrypt("SYS_AUTH_TOKEN"), "").equals("")) {
                sharedPref.edit().remove("SYS_AUTH_TOKEN").commit();
            }
        } 
        if (!sharedPref.getString("SYS_MEMBER_ID", "").equals("")) {
            String member_Id = sharedPref.getString("SYS_MEMBER_ID", "");
            setMemberId(member_Id);
            if (!sharedPref.getString(util.encrypt("SYS_MEMBER_ID"), "").equals("")) {
                sharedPref.edit().remove("SYS_MEMBER_ID").commit();
            }
        } 
        if (!sharedPref.getString("SYS_MEMBER_ID_HASH", "").equals("")) {
            String member_Id_Hash = sharedPref.getString("SYS_MEMBER_ID_HASH", "");
            setMemberIdHash(member_Id_Hash);
            if (!sharedPref.getString(util.encrypt("SYS_MEMBER_ID_HASH"), "").equals("")) {
                sharedPref.edit().remove("SYS_MEMBER_ID_HASH").commit();
            }
        } 
        if (!sharedPref.getString("SYS_LOGIN_TYPE", "").equals("")) {
            // Old login types were stored as plain enum names, so valueOf runs without decryption.
            String login_Type = sharedPref.getString("SYS_LOGIN_TYPE", "NOT_LOGIN");
            setLoginType(MbaasLoginType.valueOf(login_Type));
            if (!sharedPref.getString(util.encrypt("SYS_LOGIN_TYPE"), "").equals("")) {
                sharedPref.edit().remove("SYS_LOGIN_TYPE").commit();
            }
        } 
        if (!sharedPref.getString("SYS_PERMISSIONS", "").equals("")) {
            String permissions = sharedPref.getString("SYS_PERMISSIONS", "");
            setPermissions(permissions);
            if (!sharedPref.getString(util.encrypt("SYS_PERMISSIONS"), "").equals("")) {
                sharedPref.edit().remove("SYS_PERMISSIONS").commit();
            }
        } 
        if (!sharedPref.getString("SYS_OMNI_TOKEN", "").equals("")) {
            // This local shadows the static field; setOmniToken assigns the field.
            String omniToken = sharedPref.getString("SYS_OMNI_TOKEN", "");
            setOmniToken(omniToken);
            if (!sharedPref.getString(util.encrypt("SYS_OMNI_TOKEN"), "").equals("")) {
                sharedPref.edit().remove("SYS_OMNI_TOKEN").commit();
            }
        }
        // Marker written last, so initialize does not run migration again.
        sharedPref.edit().putString(util.encrypt("OMNI_ENCRYPTED_KEY"), "true").apply();
    }

    synchronized static void reloadDeviceInfo() {
        // Restores the in-memory device fields to the last saved copy; after a failed server
        // update, headers then carry the last accepted values until the next initialize captures
        // current ones.
        osVersion = getDecryptSharedPref("SYS_OS_VERSION");
        appVersion = getDecryptSharedPref("SYS_APP_VERSION");
        sdkVersion = getDecryptSharedPref("SYS_SDK_VERSION");
        deviceModel = getDecryptSharedPref("SYS_DEVICE_MODEL");
        deviceType = getDecryptSharedPref("SYS_DEVICE_TYPE");
        registrationId = getDecryptSharedPref("SYS_REGISTRATION_ID");
        projectNumber = getDecryptSharedPref("SYS_PROJECT_NUMBER");
    }

    /***
     * [Android] デバイス情報の保存
     */
	synchronized static void saveDeviceInfo() {
        // Both keys and values are encrypted, and the puts are batched in one editor that is
        // applied at the end.
        AESUtil util = AESUtil.getInstance();
        SharedPreferences.Editor editor = sharedPref.edit();
        String encryptedValue = "";
        encryptedValue = util.encrypt("SYS_OS_VERSION");
        editor.putString(encryptedValue,util.encrypt(osVersion));
        encryptedValue = util.encrypt("SYS_APP_VERSION");
        editor.putString(encryptedValue,util.encrypt(appVersion));
        encryptedValue = util.encrypt("SYS_SDK_VERSION");
        editor.putString(encryptedValue,util.encrypt(sdkVersion));
        encryptedValue = util.encrypt("SYS_DEVICE_MODEL");
        editor.putString(encryptedValue,util.encrypt(deviceModel));
        encryptedValue = util.encrypt("SYS_DEVICE_TYPE");
        editor.putString(encryptedValue,util.encrypt(deviceType));
        encryptedValue = util.encrypt("SYS_PROJECT_NUMBER");
        editor.putString(encryptedValue,util.encrypt(projectNumber));
        // A blank registration id removes the stored entry through a separate editor instead of
        // saving an empty value.
        if (StringUtil.isNullOrBlank(registrationId)) {
            encryptedValue = util.encrypt("SYS_REGISTRATION_ID");
            sharedPref.edit().remove(encryptedValue).apply();
        } else {
            encryptedValue = util.encrypt("SYS_REGISTRATION_ID");
            editor.putString(encryptedValue,util.encrypt(registrationId));
        }
        editor.apply();
        return;
    }

    static void setAuthToken(String token){
        // Does nothing, not even updating the cache, while sharedPref is null; apply writes to
        // disk asynchronously, but later reads see the value at once.
        if ( sharedPref != null  ) {
            AESUtil util = AESUtil.getInstance();
            sharedPref.edit().putString(util.encrypt("SYS_AUTH_TOKEN"),util.encrypt(token)).apply();
            authToken = token;
        }
    }

    static void setDeviceId(String deviceID) {
        // Same pattern as setAuthToken: storage and cache are updated together, or neither if
        // preferences are not open.
        if ( sharedPref != null ) {
            AESUtil util = AESUtil.getInstance();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(util.encrypt("SYS_DEVICEID"), util.encrypt(deviceID));
            editor.apply();
            deviceId = deviceID;
        }
    }

    static void setLoginType(MbaasLoginType type) {
        if ( sharedPref != null ) {
            AESUtil util = AESUtil.getInstance();
            // Saves the encrypted enum name, matching the decrypt and valueOf in getLoginType;
            // type must be non-null because name() is called on it.
            sharedPref.edit().putString(util.encrypt("SYS_LOGIN_TYPE"), util.encrypt(type.name())).apply();
            loginType = type;
        }    
    }
    /***
     * リクエストヘッダの設定
     * @param headers リクエストヘッダのキー、値の集合
     */
    static void setMBaasHeader(HttpHeaders headers) {
        // Cleared first so only current values are sent. Fields are read directly rather than
        // through the getters, so nothing is lazily loaded here and a field that was never loaded
        // goes out as null. The OS type is always "A".
        headers.clear();
        headers.add(HEADER_META_APPID,appId);
        headers.add(HEADER_META_APIKEY, apiKey);
        headers.add(HEADER_META_DEVICEID, deviceId);
        headers.add(HEADER_META_AUTHTOKEN, authToken);
        headers.add(HEADER_META_OS,"A");
        headers.add(HEADER_META_OS_VERSION, osVersion);
        headers.add(HEADER_META_APP_VERSION, appVersion);
        headers.add(HEADER_META_SDK_VERSION, sdkVersion);
        headers.add(HEADER_META_DEVICE_MODEL, deviceModel);
        headers.add(HEADER_META_DEVICE_TYPE, deviceType);
        headers.add(HEADER_META_APP_DIVISION, appDivision);
    }

    /**
     * Writes the encrypted id and caches it; skipped entirely before preferences are open.
     */
    static void setMemberId(String id) {
        if ( sharedPref != null ) {
            AESUtil util = AESUtil.getInstance();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(util.encrypt("SYS_MEMBER_ID"), util.encrypt(id));
            editor.apply();
            memberId = id;
        }
    }

    static void setMemberIdHash(String id) {
        // Same as setMemberId, keyed on the hash entry.
        if ( sharedPref != null ) {
            AESUtil util = AESUtil.getInstance();
            sharedPref.edit().putString(util.encrypt("SYS_MEMBER_ID_HASH"), util.encrypt(id)).apply();
            memberIdHash = id;
        }
    }
    
    static void setOmniToken(String token) {
        if ( sharedPref != null ) {
            AESUtil util = AESUtil.getInstance();
            // Unlike the other setters this uses commit, so the write completes before the method
            // returns.
            sharedPref.edit().putString(util.encrypt("SYS_OMNI_TOKEN"), util.encrypt(token)).commit();
            omniToken = token;
        }
    }

    static void setPermissions(String permission_string) {
        // Storage only; getPermissions rereads it on every call.
        if ( sharedPref != null ) {
            AESUtil util = AESUtil.getInstance();
            sharedPref.edit().putString(util.encrypt("SYS_PERMISSIONS"), util.encrypt(permission_string)).apply();
        }
    }

    public synchronized static void setRegistrationId(String registration){
        // Memory only; the value reaches storage through saveDeviceInfo after a successful server
        // update.
        MbaasEnvironment.registrationId = registration;
    }

    /***
     * デバイス情報の更新
     */
	 public static void updateDeviceInfo() {
        MbaasLog.d(TAG, "updateDeviceInfo");

        // The work runs on an AsyncTask background thread, so callers are never blocked.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... aVoid) {
                // A token is requested only when Play services are available and a project number
                // is set.
                if (MbaasEnvironment.checkPlayServices() && !StringUtil.isNullOrBlank(projectNumber)) {
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult result) {
                            // The listener runs later; the token is stored under the class lock
                            // used by the synchronized methods, and a null token becomes "" so the
                            // comparison that follows can call equals.
                            synchronized (MbaasEnvironment.class) {
                                MbaasEnvironment.registrationId = result.getToken();
                                if (StringUtil.isNullOrBlank(registrationId)) { registrationId=""; }
                            }
                            // Compares again with the new token included; the server update saves
                            // device info on success and restores the stored copy on failure.
                            if (isDifferenceinDeviceInfo()) {
                                MbaasUser.asyncUpdateDeviceInfo(new IMbaasCallback<MbaasUser>() {
                                    @Override
                                    public void onComplete(MbaasUser data, MbaasException error) {
                                        if (error == null) {
                                            // 更新成功時はデバイス情報保存
                                            MbaasEnvironment.saveDeviceInfo();
                                        } else {
                                            // 更新失敗時はデバイス情報を元に戻す
                                            reloadDeviceInfo();
                                            MbaasLog.d(TAG, "fail to updateDeviceInfo");
                                        }
                                    }
                                });
                            }
                            MbaasLog.d(TAG, "registrationId: "+MbaasEnvironment.registrationId);
                        }
                    });
                }
                // RegistrationID取得の処理とは別にBaasサーバ上のデバイス情報と比較するので、独立している
                if (isDifferenceinDeviceInfo()) {
                    // Runs immediately without waiting for the token listener, so it compares the
                    // registration id held at this moment; both this check and the listener's may
                    // start a server update.
                    MbaasUser.asyncUpdateDeviceInfo(new IMbaasCallback<MbaasUser>() {
                        @Override
                        public void onComplete(MbaasUser data, MbaasException error) {
                            if (error == null) {
                                // 更新成功時はデバイス情報保存
                                MbaasEnvironment.saveDeviceInfo();
                            } else {
                                // 更新失敗時はデバイス情報を元に戻す
                                reloadDeviceInfo();
                                MbaasLog.d(TAG, "fail to updateDeviceInfo");
                            }
                        }
                    });
                }
                return null;
            }
        }.execute();
    }
}
