/*
 * Persists the app's settings, session and screen state in the default SharedPreferences, with
 * static getters, setters and removers that each work on one stored name. Most string values pass
 * through commitEncryptedString and decryptValue, which use EncryptedPrefs and neither write nor
 * read anything useful until an encryption key exists; booleans, ints, longs and the comma-joined
 * id lists are stored as plain typed values. Objects such as AppProperty, LayoutFile, MemberInfo
 * and the login-info map are turned into JSON with Gson before encryption and parsed back on read.
 * Per-member login data lives in one map keyed by MbaasMember.getMemberIdHash(), so those reads
 * and writes only act once that hash is set. logout removes a fixed group of member-related names
 * and keeps the login-info map with each entry's PayPayDisplaySettingInfo reset.
 */
package jp.co.sellalix.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.listener.LogUtil;
import app.omni.OmniRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.LayoutFile;
import jp.co.sellalix.app.model.app.member.LoginInfo;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.member.PayPayDisplaySettingInfo;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;

/**
 * アプリ設定値
 */
public class AppPrefs {
    /**
     * These strings are the names stored in the default preferences file. Changing one loses the
     * value saved under the old name. Some values differ from their constant names, such as
     * "isFirstExe" behind KEY_FIRST_EXECUTION, so go by the string.
     */
    private static final String KEY_PROPERTY = "property";
    /**
     * Written by setPropertyLastCheckTime as a plain long, so getPropertyLastCheckTime returns 0
     * until the first check is saved.
     */
    private static final String KEY_PROPERTY_LAST_CHECK_TIME = "propertyLastCheckTime";
    private static final String KEY_LAYOUT_FILE = "layout_file";
    private static final String KEY_LAYOUT_FILE_VER = "layout_file_ver";
    /**
     * One encrypted JSON object that maps a member id hash to that member's LoginInfo;
     * saveLoginInfo rewrites the whole object on every change.
     */
    private static final String KEY_LOGIN_INFO_MAP = "loginInfoMap";
    private static final String KEY_MEMBER_INFO = "memberInfo";
    private static final String KEY_OMNI_TOKEN = "omniToken";
    /**
     * Plain boolean flag; logout removes it, so isLoggingIn reads false afterwards.
     */
    private static final String KEY_LOGGING_IN = "is_logging_in";
    private static final String KEY_NANACO_ORDER = "nanaco_order";
    private static final String KEY_PREV_OSRSE_LST_READ_TMP = "prev_osrse_lst_read_tmp";
    /**
     * Read with a default of true, so a fresh install counts as a first execution until
     * setFirstExecution stores false.
     */
    private static final String KEY_FIRST_EXECUTION = "isFirstExe";
    private static final String KEY_AUTO_LOGIN = "autoLoginFlag";
    private static final String KEY_LAST_API_CALL_TIME = "last_api_call_time";
    // プッシュ通知の許可設定状態
    private static final String KEY_OS_PUSH_ENABLED = "os_push_enabled";

    private static final String KEY_LAST_HOME_VIEW_TIME = "last_home_view_time";

    private static final String KEY_LAST_PRODUCT_CAUTION_VIEW_TIME = "last_product_caution_view_time";

    private static final String KEY_AD_OSRSE_DATETIME = "ad_osrse_datetime";
    private static final String KEY_AD_DISPLAY = "ad_osrse_display_flag";

    // 事前DeepLink情報（文字列）
    private static final String KEY_PRE_DEEPLINK_INFO = "pre_deeplink_info";
    // 事前DeepLink情報（ID）
    private static final String KEY_PRE_DEEPLINK_INFO_ID = "pre_deepLink_info_id";
    // 事前DeepLink情報（パスワード）
    private static final String KEY_PRE_DEEPLINK_INFO_PASSWORD = "pre_deepLink_info_password";
    // 事前DeepLink情報（SEJ規約版数）
    private static final String KEY_PRE_DEEPLINK_INFO_SEJ_AGREEMENT_VERSION = "pre_deepLink_info_sej_agreement_version";
    // 事前DeepLink情報（Seven ID規約版数）
    private static final String KEY_PRE_DEEPLINK_INFO_SEVEN_ID_VERSION = "pre_deepLink_info_seven_id_version";
    // 事前DeepLink情報（Cell Type）
    private static final String KEY_PRE_DEEPLINK_INFO_CELL_TYPE = "pre_deeplink_info_cell_type";
    // 事前DeepLink情報（SSO API呼び出し区分）
    private static final String KEY_PRE_DEEPLINK_INFO_SSO_API_CALL_TYPE = "pre_deeplink_info_sso_api_call_type";
    // 事前DeepLink情報（状態URL）
    private static final String KEY_PRE_DEEPLINK_INFO_STATE_URL = "pre_deeplink_info_state_url";
    // 事前DeepLink情報（URL）
    private static final String KEY_PRE_DEEPLINK_INFO_URL = "pre_deeplink_info_url";
    //事前DeepLink情報（CELL TYPE TEXT）
    private static final String KEY_PRE_DEEPLINK_INFO_CELL_TYPE_TEXT = "pre_deeplink_info_cell_type_text";
    // 事前DeepLink情報（画面クリア）
    private static final String KEY_PRE_DEEPLINK_INFO_CLEAR_VIEW = "pre_deeplink_info_clear_view";
    // 事前DeepLink情報（状態）
    private static final String KEY_PRE_DEEPLINK_INFO_STATUS = "pre_deeplink_info_status";
    // MY SEVEN初回表示ポップアップ表示可否
    private static final String KEY_MY_SEVEN_FIRST_POPUP_ENABLED = "my_seven_first_popup_enabled";
    // 選択されたタブ
    private static final String KEY_SELECTED_PAGER_ITEM = "selected_pager_item_type";
    // クーポンタブポジション
    private static final String KEY_COUPON_TAB_POS = "coupon_tab_position";
    //ソートクーポンリスト
    private static final String KEY_SORT_COUPON_LIST = "sort_coupon_list";
    //ホームで取得したクーポン情報
    private static final String KEY_HOME_COUPON_INFOS = "home_coupon_infos";

    //保持クーポンリスト取得時の呼び出し日付
    private static final String KEY_GET_HOLD_COUPON_LIST_CALLED_DATE = "get_hold_coupon_list_called_date";
    //抽選に当選したID
    private static final String KEY_ACHIEVE_LOTTERY_IDS = "achieve_lottery_ids";
    //抽選に当選したキャンペーンID
    private static final String KEY_ACHIEVE_CAMPAIGN_IDS = "achieve_campaign_ids";
    /**
     * Holds a comma-joined id list, stored unencrypted like the other achieve lists, even though
     * its name lacks the KEY_ prefix.
     */
    private static final String ACHIEVE_CAMPAIGN_DISP_MTTR = "achieve_campaign_disp_mttr";

    /**
     * Written and read as an encrypted string in the "yyyy/MM/dd HH:mm:ss" form that getLoginDate
     * produces.
     */
    private static final String KEY_LOGIN_DATE = "login_date";
    private static final String KEY_LOGIN_EMAIL = "login_email";
    /**
     * Stored encrypted through putEncryptedString, next to KEY_LOGIN_EMAIL; both are removed only
     * by their own remove methods and not by logout.
     */
    private static final String KEY_LOGIN_PASSWORD = "login_password";

    private static final String KEY_BIOMETRIC_AUTH_LOG = "is_biometric_auth_log";

    /**
     * Plain int counter read with 0 when absent.
     */
    private static final String KEY_COUNT_CLOSED_PICKUP_AND_CAMPAIGN = "COUNT_CLOSED_PICKUP_AND_CAMPAIGN";

    private static final String KEY_IS_SENT_INSTALL_REFERRER = "isSentInstallReferrer";

    //評価お願い画面を表示した
    private static final String REQUESTED_REVIEW = "REQUESTED_REVIEW";

    private static final String KEY_COUNT_NEWS_LIST_FRAGMENT_SHOW = "count_news_list_fragment_show";

    //位置情報権限許可済みフラグ
    private static final String KEY_LOCATION_PERMISSION_FLAG = "isSetLocationPermission";

    /**
     * Long expiry in milliseconds; getGokoichiCacheExpir returns -1 when nothing is stored, unlike
     * getLongValue, which returns 0.
     */
    private static final String GOKOICHI_CACHE_EXPIR = "gokoichi_cache_expir";

    // 生体認証利用設定
    private static final String KEY_IS_USE_BIOMETRIC = "is_use_biometric";
    /**
     * Plain int counter, 0 until setCountBiometricAppeal writes it.
     */
    private static final String KEY_COUNT_BIOMETRIC_APPEAL = "count_biometric_appeal";

    /**
     * 削除対象外の暗号化キー
     */
    private static final String SHARED_PREF_KEYSTORE_KEY_ENCRYPTION_KEY = "encryptionKey";

    /**
     * Boolean read with a default of true, so a missing value means the guest-first state still
     * applies.
     */
    private static final String KEY_IS_GUEST_FIRST = "is_guest_first";
    private static final String KEY_PAYPAY_OBFUSCATED_BARCODE = "paypay_obfuscated_barcode";
    /**
     * Boolean flag; clearPaypayData removes it together with the barcode, common id and agreed
     * version.
     */
    private static final String KEY_PAYPAY_ENABLE_KEY = "paypay_enable_key";

    private static final String KEY_PAYPAY_COMMON_ID= "paypay_common_id";
    private static final String KEY_PAYPAY_AGREED_VERSION = "paypay_agreed_version";
    /**
     * Boolean kept apart from the four names that clearPaypayData removes, so it survives that
     * call.
     */
    private static final String KEY_PAYPAY_LINK_AGREEMENT = "paypay_link_agreement";
    private static final String KEY_PAYPAY_SCREEN = "paypay_screen";
    /**
     * Stored as an encrypted string rather than a boolean, so callers compare text values.
     */
    private static final String KEY_LOGIN_TWO_FACTOR_AUTH_EXECUTE_DONE = "login_two_factor_auth_execute_done";
    private static final String KEY_LOGIN_TWO_FACTOR_AUTH_REQUIRED_FLAG = "login_two_factor_auth_required_flg";
    private static final String KEY_TWO_FACTOR_AUTH_ACCESS_KEY = "two_factor_auth_access_key";
    private static final String KEY_TWO_FACTOR_AUTH_ONETIME_KEY = "two_factor_auth_onetime_key";
    private static final String KEY_SIGN_UP_AUTH_ACCESS_KEY = "sign_up_auth_access_key";
    /**
     * Encrypted string written and read by the fingerprint key methods; no remover is defined for
     * it here.
     */
    private static final String KEY_FINGERPRINT_KEY = "fingerprint_key";
    private static final String KEY_LOT_CAMPAIGN_DETAIL_DISP_MTTR_REP = "lot_campaign_detail_disp_mttr_rep";
    /**
     * Plain int sizes, so an unmeasured size reads as 0.
     */
    private static final String KEY_COUPON_WIDTH = "coupon_width";
    private static final String KEY_COUPON_HEIGHT = "coupon_height";
    private static final String KEY_HOME_TOPICS = "home_topics";
    private static final String KEY_HOME_BANNER_NOTICE = "home_banner_notice";
    /**
     * Encrypted strings tested with hasNonEmptyValue, so an empty string counts the same as no
     * value.
     */
    private static final String KEY_YCONNECT_STATE = "yconnect_state";
    private static final String KEY_YCONNECT_NONCE = "yconnect_nonce";

    /**
     * get property from app shared preferences
     * 
     * @param context
     * @return application property
     */
    @Nullable
    static AppProperty getProperty(Context context) {
        // Gson returns null for both a null and an empty string, so a missing value, a null
        // context (which yields "") or a missing encryption key (which yields null) all give null
        // here.
        return new Gson().fromJson(getDecryptedString(context, KEY_PROPERTY), AppProperty.class);
    }

    /**
     * save property to app shared preferences
     * 
     * @param context
     * @param property
     */
    static void setProperty(Context context, AppProperty property) {
        // Gson writes a null property as the text "null", which getProperty parses back to null.
        putEncryptedString(context, KEY_PROPERTY, new Gson().toJson(property));
    }

    public static long getPropertyLastCheckTime(Context context) {
        return getLongValue(context, KEY_PROPERTY_LAST_CHECK_TIME);
    }

    /**
     * Stored unencrypted as a long; a null context skips the write.
     */
    static void setPropertyLastCheckTime(Context context, long time) {
        putLongValue(context, KEY_PROPERTY_LAST_CHECK_TIME, time);
    }

    @Nullable
    static LayoutFile getLayoutFile(Context context) {
        // Same lookup path as getProperty: absent or undecryptable input gives null instead of an
        // empty LayoutFile.
        return new Gson().fromJson(getDecryptedString(context, KEY_LAYOUT_FILE), LayoutFile.class);
    }

    static void setLayoutFile(Context context, LayoutFile layoutFile) {
        putEncryptedString(context, KEY_LAYOUT_FILE, new Gson().toJson(layoutFile));
    }

    @Nullable
    static String getLayoutFileVer(Context context) {
        // Returns "" when never stored, null when no encryption key exists, so callers must handle
        // both.
        return getDecryptedString(context, KEY_LAYOUT_FILE_VER);
    }

    static void setLayoutFileVer(Context context, String version) {
        // An empty or null version is written without encryption by commitEncryptedString.
        putEncryptedString(context, KEY_LAYOUT_FILE_VER, version);
    }

    static boolean hasLoginInfoMap(Context context) {
        // True only when the decrypted JSON text is non-null and non-empty; the text is not parsed
        // here.
        return hasNonEmptyValue(context, KEY_LOGIN_INFO_MAP);
    }

    @Nullable
    private static Map<String, LoginInfo> getLoginInfoMap(Context context) {
        // The anonymous TypeToken subclass keeps the generic Map<String, LoginInfo> type, which a
        // plain class literal would lose, so Gson builds LoginInfo values instead of generic maps.
        return new Gson().fromJson(getDecryptedString(context, KEY_LOGIN_INFO_MAP), new TypeToken<Map<String, LoginInfo>>() {
        }.getType());
    }

    static void saveLoginInfoMap(Context context, Map<String, LoginInfo> map) {
        putEncryptedString(context, KEY_LOGIN_INFO_MAP, new Gson().toJson(map));
    }

    /**
     * LoginInfoあり
     * MbaasMember.getMemberIdHash()あり
     * LoginInfoの中のMemberとMbaasMember.getMemberIdHash()と一致する
     *
     * @param aContext
     * @return
     */
    private static boolean isStoredLoginInfoPresent(Context aContext){
        // The conditions run left to right and stop early: getLoginInfoMap is only reached once
        // the stored text is non-empty and the hash is set, so containsKey is never called on the
        // null that an empty value would parse to.
        return  hasLoginInfoMap(aContext) &&  !TextUtils.isEmpty(MbaasMember.getMemberIdHash())
                && getLoginInfoMap(aContext).containsKey(MbaasMember.getMemberIdHash());
    }
    /**
     * Same three checks as isStoredLoginInfoPresent, open to the package so other classes can ask
     * whether the current member has a saved entry.
     */
    static boolean hasStoredLoginInfo(Context aContext){
        return  hasLoginInfoMap(aContext) &&  !TextUtils.isEmpty(MbaasMember.getMemberIdHash())
        && getLoginInfoMap(aContext).containsKey(MbaasMember.getMemberIdHash());
    }

    /**
     * LoginInfoを取得する
     * @param context
     * @return LoginInfoがあれば、MemberをDeSerializeする。 無ければnullを返す。
     */
    @Nullable
    static LoginInfo getLoginInfo(Context context){
        // The first two checks repeat part of isStoredLoginInfoPresent; when any of them fails the
        // method returns null before the map is read.
        if (hasLoginInfoMap(context) && !TextUtils.isEmpty(MbaasMember.getMemberIdHash())
                && isStoredLoginInfoPresent(context)) {
            // The map is parsed again from storage here, so the returned LoginInfo is a fresh
            // object and changing it does not touch storage until saveLoginInfo runs.
            LoginInfo loginInfo= getLoginInfoMap(context).get(MbaasMember.getMemberIdHash());
            // Rebuilds the member object inside LoginInfo from its JSON form, the reverse of the
            // convertMemberToJson step in saveLoginInfo.
            loginInfo.convertMemberFromJson();
            return loginInfo ;
        }
        return null;
    }

    /**
     * LoginInfoをSerializeして保存する
     *
     * @param context
     * @param loginInfo
     */
    static void saveLoginInfo(Context context, LoginInfo loginInfo){

        // Nothing is saved unless a map already exists and the member id hash is set, so this call
        // alone never creates the first map entry.
        if(hasLoginInfoMap(context) && !TextUtils.isEmpty(MbaasMember.getMemberIdHash())) {

            Map<String, LoginInfo> map = getLoginInfoMap(context);
            // setIdHash and convertMemberToJson run before the put so the stored entry carries its
            // hash and its member in JSON form; the put then replaces any earlier entry for the
            // same hash.
            loginInfo.setIdHash();
            loginInfo.convertMemberToJson();
            map.put(MbaasMember.getMemberIdHash(), loginInfo);
            // The whole map, with every other member's entry, is written back as one encrypted
            // JSON string.
            saveLoginInfoMap(context, map);
        }
    }

    static boolean hasOmniToken(Context context) {
        // Returns false for a missing, empty or undecryptable token alike.
        String token = getDecryptedString(context, KEY_OMNI_TOKEN);
        return token != null && token.length() > 0;
    }

    @Nullable
    public static String getOmniToken(Context context) {
        // Both "" and null from decryptValue come out as null, so callers only need a null check.
        String token = getDecryptedString(context, KEY_OMNI_TOKEN);
        if (token == null || token.length() == 0) {
            token = null;
        }
        return token;
    }

    public static void setOmniToken(Context context, String token) {
        // A null token reaches editor.putString with null, which SharedPreferences treats as
        // removing the name.
        putEncryptedString(context, KEY_OMNI_TOKEN, token);
    }

    public static void setLoginDate(Context context, String loginDate) {
        putEncryptedString(context, KEY_LOGIN_DATE, loginDate);
    }

    public static String getLoginDate(Context context) {
        String loginDate = getDecryptedString(context, KEY_LOGIN_DATE);
        if (loginDate == null || loginDate.isEmpty()) {
            // When no date is stored, the current time is formatted with the device's default time
            // zone and locale, saved, and returned, so the first read fixes the value that later
            // reads return until removeLoginDate runs.
            loginDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            setLoginDate(context, loginDate);
        }
        return loginDate;
    }

    public static void removeLoginDate(Context context) {
        removeValue(context, KEY_LOGIN_DATE);
    }

    public static void setLoginEmail(Context context, String loginEmail) {
        // Only logs and stores; the email is encrypted through putEncryptedString like other
        // strings.
        Logger.logDebug("[Biometric] setLoginEmail");
        putEncryptedString(context, KEY_LOGIN_EMAIL, loginEmail);
    }

    @Nullable
    public static String getLoginEmail(Context context) {
        Logger.logDebug("[Biometric] getLoginEmail");
        // Returns "" when nothing is stored and null when there is no encryption key.
        return getDecryptedString(context, KEY_LOGIN_EMAIL);
    }

    public static void removeLoginEmail(Context context) {
        Logger.logDebug("[Biometric] removeLoginEmail");
        removeValue(context, KEY_LOGIN_EMAIL);
    }

    public static void setLoginPassword(Context context, String loginPassword) {
        // The password goes through the same encryption path as any other string; an empty
        // password is stored as plain "".
        Logger.logDebug("[Biometric] setLoginPassword");
        putEncryptedString(context, KEY_LOGIN_PASSWORD, loginPassword);
    }

    @Nullable
    public static String getLoginPassword(Context context) {
        Logger.logDebug("[Biometric] getLoginPassword");
        return getDecryptedString(context, KEY_LOGIN_PASSWORD);
    }

   // 任意のキーが存在する場合true
     static boolean hasKey(Context context, String key) {
        // Checks the raw name only, so a stored false, 0 or empty string still counts as present.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    // 任意のキーが存在し、さらに中身も空でない場合true
    private static boolean hasNonEmptyValue(Context context, String key) {
        // Decrypts the same value twice, once for the null test and once for the empty test; both
        // must pass for true.
        return   (getDecryptedString(context, key) != null
                     && !getDecryptedString(context, key).isEmpty()) ;
    }

    public static void removeLoginPassword(Context context) {
        Logger.logDebug("[Biometric] removeLoginPassword");
        removeValue(context, KEY_LOGIN_PASSWORD);
    }

    private static void removeValue(Context context, String key) {
        // The encryptionKey name is skipped so that no removal through this class can delete it.
        if (key.equals(SHARED_PREF_KEYSTORE_KEY_ENCRYPTION_KEY)) return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(key);
        // commit writes synchronously, so a read right after removal already sees the value gone.
        editor.commit();
    }

    public static MemberInfo getMemberInfo(Context context) {
        MemberInfo memberInfo = null;
        try {
            // A parse failure is logged and turns into null, as does a missing value, since Gson
            // yields null for empty text.
            memberInfo = new Gson().fromJson(getDecryptedString(context, AppPrefs.KEY_MEMBER_INFO), MemberInfo.class);
        } catch(Exception e) {
            Logger.logError(e);
        }
        return memberInfo;
    }

    public static void setMemberInfo(Context context, AppMemberInfoReferOVO ovo) {
        // member info data
        putEncryptedString(context, AppPrefs.KEY_MEMBER_INFO, new Gson().toJson(new MemberInfo(ovo)));

        // When basic info is present its prefecture is sent to LogUtil; otherwise the residence
        // name from the common info is used, or "" when that info is null.
        if (OmniRequest.hasMemberBasicInfo(ovo)) {
            LogUtil.setUserPrefecture(ovo.getMemberBasicInfo().getAddressPrefectures());
        } else {
            String city = ovo.getAppCmnInfoMstInfo() != null ? ovo.getAppCmnInfoMstInfo().getResidenceName() : "";
            LogUtil.setUserPrefecture(city);
        }
    }

    public static int getNanacoOrder(Context context) {
        // Plain int read with 0 when absent.
        return getIntValue(context, KEY_NANACO_ORDER);
    }

    public static void setNanacoOrder(Context context, int order) {
        putIntValue(context, KEY_NANACO_ORDER, order);
    }

    public static long getPrevOsrseLstReadTmp(Context context) {
        // Plain long read with 0 when absent.
        return getLongValue(context, KEY_PREV_OSRSE_LST_READ_TMP);
    }

    public static void setPrevOsrseLstReadTmp(Context context, long time) {
        putLongValue(context, KEY_PREV_OSRSE_LST_READ_TMP, time);
    }

    /**
     * ログアウト時に会員関連の永続化データを削除する
     * 保存済みのログイン情報はペイペイ表示設定のみ初期化して残す
     *
     * @param context
     */
    public static void logout(Context context) {

        // A null map, which also covers a missing or empty stored value, skips the whole update
        // block.
        Map<String, LoginInfo> loginInfoMap = getLoginInfoMap(context);
        if(loginInfoMap != null){

            // A second parse gives a separate map to write into while the loop walks the first
            // one, so the entry set being iterated is never changed.
            Map<String, LoginInfo> updatedLoginInfoMap = getLoginInfoMap(context);

            for (Map.Entry<String, LoginInfo> entry : loginInfoMap.entrySet()) {
                LoginInfo lastLoginInfo = entry.getValue();
                // Each entry gets a new PayPayDisplaySettingInfo; every other field, and the
                // member id hash key, stays as it was.
                lastLoginInfo.setPayPayDisplaySettingInfo(new PayPayDisplaySettingInfo()); //ペイペイ情報を破棄
                updatedLoginInfoMap.put(entry.getKey(), lastLoginInfo);
            }

            // The updated map replaces the stored one, so saved login entries survive logout and
            // only their display settings are reset.
            saveLoginInfoMap(context,updatedLoginInfoMap);
        }

        // OMNI Token
        removeValue(context, KEY_OMNI_TOKEN);
        // member info
        removeValue(context, KEY_MEMBER_INFO);
        //ログイン中フラグ
        removeValue(context, KEY_LOGGING_IN);

        // 選択タブ
        removeValue(context, KEY_SELECTED_PAGER_ITEM);
        // 保持クーポンリスト取得日付
        removeGetHoldCouponListCalledDate(context);
        // ホームのクーポン情報
        removeValue(context, KEY_HOME_COUPON_INFOS);

        // 当選ID
        removeValue(context, KEY_ACHIEVE_LOTTERY_IDS);
    }




    public static boolean isFirstExecution(Context context) {
        // Defaults to true, so a missing value, and a null context, both count as first execution.
        return getBooleanValue(context, KEY_FIRST_EXECUTION, true);
    }

    public static void setFirstExecution(Context context, boolean isFirstExe) {
        // A null context makes this a no-op, as putBooleanValue would also return early.
        if (context != null) {
            putBooleanValue(context, KEY_FIRST_EXECUTION, isFirstExe);
        }
    }


    static boolean isAutoLoginFlag(Context context,boolean isLoggedIn) {
        // The caller's isLoggedIn is the default, so until the flag is stored the result follows
        // the current login state.
        return getBooleanValue(context, KEY_AUTO_LOGIN, isLoggedIn);
    }

    static void setAutoLoginFlag(Context context, boolean autoLoginFg){
        // Written synchronously with commit through putBooleanValue.
        putBooleanValue(context, KEY_AUTO_LOGIN, autoLoginFg);
    }


    public static void setLastApiCallTime(Context context, long time) {
        // Stored as a plain long; no getter for it is defined here.
        putLongValue(context, KEY_LAST_API_CALL_TIME, time);
    }

    public static boolean hasOsPushEnabledSetting(Context context) {
        // Uses hasKey, so it tells a never-stored setting apart from one stored as false.
        return hasKey(context, KEY_OS_PUSH_ENABLED);
    }

    public static void removeOsPushEnabled(Context context) {
        // After removal hasOsPushEnabledSetting returns false again.
        removeValue(context, KEY_OS_PUSH_ENABLED);
    }

    public static void setOsPushEnabled(Context context, boolean enabled) {
        putBooleanValue(context, KEY_OS_PUSH_ENABLED, enabled);
    }

    public static void setLastHomeViewTime(Context context, long newTime) {
        // Plain long; getLastHomeViewTime returns 0 until this is called.
        putLongValue(context, KEY_LAST_HOME_VIEW_TIME, newTime);
    }

    public static long getLastHomeViewTime(Context context) {
        return getLongValue(context, KEY_LAST_HOME_VIEW_TIME);
    }

    public static void setLastProductCautionViewTime(Context context, long newTime) {
        putLongValue(context, KEY_LAST_PRODUCT_CAUTION_VIEW_TIME, newTime);
    }

    public static long  getLastProductCautionViewTime(Context context) {
        // A null context yields -1, while a context with no stored value yields 0, so callers can
        // tell the two apart.
        if (context == null) {
            return -1;
        }
        return getLongValue(context, KEY_LAST_PRODUCT_CAUTION_VIEW_TIME);
    }

    public static void removeLastProductCautionViewTime(Context context) {
        // After removal the getter returns 0 again.
        removeValue(context, KEY_LAST_PRODUCT_CAUTION_VIEW_TIME);
    }

    public static void setMySevenFirstPopupEnabled(Context context, boolean enabled) {
        putBooleanValue(context, KEY_MY_SEVEN_FIRST_POPUP_ENABLED, enabled);
    }
    public static boolean isMySevenFirstPopupEnabled(Context context) {
        // Defaults to false when never set.
        return getBooleanValue(context, KEY_MY_SEVEN_FIRST_POPUP_ENABLED, false);
    }

    public static boolean isPreDeeplinkInfoSsoApiCallType(Context context) {
        // Boolean flags for the pre-deep-link info are stored unencrypted, unlike its string
        // parts, and each has its own remover.
        return getBooleanValue(context, KEY_PRE_DEEPLINK_INFO_SSO_API_CALL_TYPE, false);
    }
    public static void setPreDeeplinkInfoSsoApiCallType(Context context, boolean ssoApiCallType) {
        putBooleanValue(context, KEY_PRE_DEEPLINK_INFO_SSO_API_CALL_TYPE, ssoApiCallType);
    }
    public static void removePreDeeplinkInfoSsoApiCallType(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_SSO_API_CALL_TYPE);
    }
    public static boolean isPreDeeplinkInfoClearView(Context context) {
        // Defaults to false; removePreDeeplinkInfoClearView restores that default.
        return getBooleanValue(context, KEY_PRE_DEEPLINK_INFO_CLEAR_VIEW, false);
    }
    public static void setPreDeeplinkInfoClearView(Context context, boolean clearView) {
        putBooleanValue(context, KEY_PRE_DEEPLINK_INFO_CLEAR_VIEW, clearView);
    }


    public static void removePreDeeplinkInfoClearView(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_CLEAR_VIEW);
    }

    public static void removePreDeeplinkInfoStatus(Context context) {
        // Only a remover is defined here for the status name; it still goes through removeValue
        // and its synchronous commit.
        removeValue(context, KEY_PRE_DEEPLINK_INFO_STATUS);
    }

    public static int  getSelectedPagerItemType(Context context) {
        // Plain int with a default of 0; logout removes it, so the tab reads 0 after logout.
        return getIntValue(context, KEY_SELECTED_PAGER_ITEM);
    }
    public static void setSelectedPagerItemType(Context context, int tabItemType) {
        putIntValue(context, KEY_SELECTED_PAGER_ITEM, tabItemType);
    }

    public static void setCouponTabPosition(Context context, int tabPos) {
        // Plain int position; 0 until first stored.
        putIntValue(context, KEY_COUPON_TAB_POS, tabPos);
    }

    public static int getCouponTabPosition(Context context) {
        return getIntValue(context, KEY_COUPON_TAB_POS);
    }

    public static boolean isMultipleCouponTutorialShown(Context context) {
        // The name is a literal here rather than a constant, so both methods must keep the same
        // string.
        return getBooleanValue(context, "multiple_coupon_tutorial_shown", false);
    }

    public static void setMultipleCouponTutorialShown(Context context, boolean shown) {
        putBooleanValue(context, "multiple_coupon_tutorial_shown", shown);
    }
    public static String  getSortCouponList(Context context) {
        // Returns "" when nothing is stored and null without an encryption key.
        return getDecryptedString(context, KEY_SORT_COUPON_LIST);
    }

    public static void setSortCouponList(Context context, String sortApiStr) {
        putEncryptedString(context, KEY_SORT_COUPON_LIST, sortApiStr);
    }

    public static String getGetHoldCouponListCalledDate(Context context){
        // Encrypted string; logout removes it through removeGetHoldCouponListCalledDate.
        return getDecryptedString(context, KEY_GET_HOLD_COUPON_LIST_CALLED_DATE);
    }

    public static void setGetHoldCouponListCalledDate(Context context, String calledDate){
        putEncryptedString(context, KEY_GET_HOLD_COUPON_LIST_CALLED_DATE, calledDate);
    }

    public static void removeGetHoldCouponListCalledDate(Context context) {
        removeValue(context, KEY_GET_HOLD_COUPON_LIST_CALLED_DATE);
    }

    public static void setHomeCouponInfos(Context context, String couponInfo) {
        // Stored encrypted; logout removes it, so it reads "" afterwards.
        putEncryptedString(context, KEY_HOME_COUPON_INFOS, couponInfo);
    }

    public static String getHomeCouponInfos(Context context) {
        return getDecryptedString(context, KEY_HOME_COUPON_INFOS);
    }

    /**
     * Topics and banner notices of the home screen, kept as JSON for the next start.
     */
    public static String getTopicsJson(Context context) {
        // Returns "" when nothing has been saved yet and null when there is no encryption key.
        return getDecryptedString(context, KEY_HOME_TOPICS);
    }

    public static void setTopicsJson(Context context, String json) {
        putEncryptedString(context, KEY_HOME_TOPICS, json);
    }

    public static String getBannerNoticeJson(Context context) {
        return getDecryptedString(context, KEY_HOME_BANNER_NOTICE);
    }

    public static void setBannerNoticeJson(Context context, String json) {
        // Null json removes the name, empty json is stored as plain "".
        putEncryptedString(context, KEY_HOME_BANNER_NOTICE, json);
    }

    /**
     * （キャンペーン・抽選用）当選済みの抽選ID一覧を返す.
     * @param context
     * @return 当選済みのID一覧(String)
     */
    public static ArrayList<String> getAchieveLotteryIds(Context context){

        // This list is read as plain text, not through decryptValue, matching how
        // setAchieveLotteryIds writes it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String achieveLotteryStr = pref.getString(KEY_ACHIEVE_LOTTERY_IDS, null);

        // 当選済みの抽選をArrayListに格納
        ArrayList<String> achieveLotteryIds = null;
        // Three results are possible: null when the name is absent, an empty list when "" is
        // stored, and the split ids otherwise.
        if(achieveLotteryStr != null){
            achieveLotteryIds = new ArrayList<>();

            // StringTokenizer drops empty tokens, so "101,205" gives ["101", "205"] and "101,,205"
            // gives the same two ids.
            StringTokenizer st = new StringTokenizer(achieveLotteryStr, ",");
            while (st.hasMoreTokens()) {
                achieveLotteryIds.add(st.nextToken());
            }
        }

        return achieveLotteryIds;
    }

    /**
     * （キャンペーン・抽選用）当選した抽選IDを、端末に保存.
     * @param context
     * @param achieveLotteryIds 当選した抽選ID一覧
     */
    public static void setAchieveLotteryIds(Context context, ArrayList<String> achieveLotteryIds){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // A null list removes the name, which makes getAchieveLotteryIds return null; an empty
        // list stores "", which reads back as an empty list.
        if (achieveLotteryIds == null ) {
            removeValue(context, KEY_ACHIEVE_LOTTERY_IDS);
        }
        else {

            // 0件の場合は空文字をセットする
            if (achieveLotteryIds.size() <= 0) {
                editor.putString(KEY_ACHIEVE_LOTTERY_IDS, "");
                // apply writes in the background, unlike the commit used by removeValue in the
                // null case.
                editor.apply();

            } else {
                // Each id gets a trailing comma and the last one is cut, so ["101", "205"] becomes
                // "101,205," and then "101,205".
                StringBuilder idsStr = new StringBuilder();
                for (String id : achieveLotteryIds) {
                    idsStr.append(id).append(",");
                }
                // 最後のカンマを削除
                idsStr.delete(idsStr.length() - 1, idsStr.length());

                // Ids containing a comma would split into several ids on read, since the getter
                // splits on every comma.
                editor.putString(KEY_ACHIEVE_LOTTERY_IDS, idsStr.toString());
                editor.apply();
            }
        }
    }

    public static void setAchieveCampaignIds(Context context, ArrayList<String> achieveIds){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // Null and empty both remove the name, and getAchieveCampaignIds returns an empty list for
        // either case.
        if(achieveIds != null && achieveIds.size() != 0){
            StringBuilder idsStr = new StringBuilder();
            for(String id : achieveIds){
                idsStr.append(id).append(",");
            }
            // 最後のカンマを削除
            idsStr.delete(idsStr.length()-1, idsStr.length());

            editor.putString(KEY_ACHIEVE_CAMPAIGN_IDS, idsStr.toString());
            editor.commit();

        }else{
            removeValue(context, KEY_ACHIEVE_CAMPAIGN_IDS);
        }
    }
    public static ArrayList<String> getAchieveCampaignIds(Context context){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String achieveCampaignStr = pref.getString(KEY_ACHIEVE_CAMPAIGN_IDS, null);
        // Starts with an empty list, so this getter never returns null, unlike
        // getAchieveLotteryIds.
        ArrayList<String> achieveCampaignIds = new ArrayList<>();
        if(achieveCampaignStr != null){
            StringTokenizer st = new StringTokenizer(achieveCampaignStr, ",");
            while (st.hasMoreTokens()) {
                achieveCampaignIds.add(st.nextToken());
            }
        }

        return achieveCampaignIds;
    }

    public static void setAchieveCampaignDispMttr(Context context, ArrayList<String> achieveCampaignIds) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // Null and empty both remove the stored list; the getter then returns an empty list.
        if (achieveCampaignIds == null || achieveCampaignIds.size() == 0) {
            removeValue(context, ACHIEVE_CAMPAIGN_DISP_MTTR);
        } else {
            StringBuilder idsStr = new StringBuilder();
            for (String id : achieveCampaignIds) {
                idsStr.append(id).append(",");
            }
            // 最後のカンマを削除
            idsStr.delete(idsStr.length()-1, idsStr.length());

            editor.putString(ACHIEVE_CAMPAIGN_DISP_MTTR, idsStr.toString());
            editor.commit();
        }
    }

    public static ArrayList<String> getAchieveCampaignDispMttr(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String achieveCampaignStr = pref.getString(ACHIEVE_CAMPAIGN_DISP_MTTR, null);
        // Returns an empty list when nothing is stored; empty tokens are skipped by
        // StringTokenizer.
        ArrayList<String> achieveCampaignIds = new ArrayList<>();
        if(achieveCampaignStr != null){
            StringTokenizer st = new StringTokenizer(achieveCampaignStr, ",");
            while (st.hasMoreTokens()) {
                achieveCampaignIds.add(st.nextToken());
            }
        }

        return achieveCampaignIds;
    }

    private static boolean commitEncryptedString(Context context, String key, String value) {
        // Without an encryption key nothing is written at all, not even plain text, and false is
        // returned.
        if (!EncryptedPrefs.hasEncryptionKey(context)) {
            return false;
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Null and empty values bypass encryption: null removes the name and "" is stored as is,
        // which decryptValue returns without decrypting.
        if (value == null || value.isEmpty()) {
            editor.putString(key, value);
            editor.commit();
            return true;
        } else {
            try {
                // Only a non-null cipher text is written; a null result is turned into a caught
                // exception so nothing is stored and false is returned.
                String cipherText = EncryptedPrefs.encryptString(context, value);
                if (cipherText != null) {
                    editor.putString(key, cipherText);
                    editor.commit();
                    return true;
                } else {
                    throw new NullPointerException("faild to encription");
                }
            } catch (NullPointerException e) {
                Logger.logError(e);
                return false;
            }
        }
    }

    @Nullable
    private static String getDecryptedString(Context context, String key) {
        // A null context gives "" rather than null, so callers that test only for empty text treat
        // it as missing.
        if (context == null) {
            return "";
        }

        return decryptValue(context, key);
    }

    private static void putEncryptedString(Context context, String key, String value) {
        // The boolean result of commitEncryptedString is dropped, so callers cannot tell when a
        // write was skipped.
        if (context == null) {
            return;
        }
        commitEncryptedString(context, key, value);
    }

    @Nullable
    private static String decryptValue(Context context, String key) {
        // Returns null when no encryption key exists, which differs from the "" returned for an
        // absent value.
        if (!EncryptedPrefs.hasEncryptionKey(context)) {
            return null;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing name reads as "" through the default, so absent and empty values give the same
        // result.
        String cipherText = pref.getString(key, "");

        if (cipherText.isEmpty()) {
            return cipherText;
        }

        // Only non-empty stored text is passed to EncryptedPrefs for decryption.
        return EncryptedPrefs.decryptString(context, cipherText);
    }

    public static Boolean getUseBiometric(Context context) {
        // Returns a boxed Boolean from the primitive read, so the result is never null.
        return getBooleanValue(context, KEY_IS_USE_BIOMETRIC, false);
    }

    public static void setUseBiometric(Context context, Boolean isUseBiometric) {
        putBooleanValue(context, KEY_IS_USE_BIOMETRIC, isUseBiometric);
    }

    public static Boolean getBiometricAuthLog(Context context) {
        // Defaults to false when never stored or when the context is null.
        return getBooleanValue(context, KEY_BIOMETRIC_AUTH_LOG, false);
    }

    public static void setBiometricAuthLog(Context context, Boolean isBiometricAuthLog) {
        putBooleanValue(context, KEY_BIOMETRIC_AUTH_LOG, isBiometricAuthLog);
    }

    public static int getCountBiometricAppeal(Context context) {
        // Plain int counter, 0 before the first write.
        return getIntValue(context, KEY_COUNT_BIOMETRIC_APPEAL);
    }
    public static void setCountBiometricAppeal(Context context, int count) {
        putIntValue(context, KEY_COUNT_BIOMETRIC_APPEAL, count);
    }

    /**
     * boolean型の値を取得する.
     * @param context
     * @param key
     * @param defaltValue
     * @return boolean value
     */
    private static boolean getBooleanValue(Context context, String key, boolean defaltValue) {
        // Both a null context and a null preferences object fall back to the caller's default.
        if (context == null) {
            return defaltValue;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(pref == null){
            return defaltValue;
        }
        // Fetches the default preferences again instead of reusing pref; the value read is the
        // same.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaltValue);
    }

    /**
     * boolean型の値をSharedPreferenceのプロパティに設定する
     */
    private static void putBooleanValue(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        // commit makes the write synchronous, so the next read sees it.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * int型の値をSharedPreferenceのプロパティに設定する
     */
    private static void putIntValue(Context context, String key, int value) {
        // Writes synchronously with commit like the other put helpers.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * int型の値を取得する.
     * @param context
     * @param key
     * @return int value
     */
    private static int getIntValue(Context context, String key) {
        // Returns 0 for a null context and for a missing name, so a stored 0 cannot be told apart
        // from none.
        if (context == null) {
            return 0;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     * long型の値をSharedPreferenceのプロパティに設定する
     */
    private static void putLongValue(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        // Long writes are synchronous and skipped for a null context.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * キャッシュデータ有効期限設定
     * @param context
     * @param cacheExpir キャッシュ有効期限のミリ秒値
     */
    public static void setGokoichiCacheExpir(Context context, long cacheExpir) {
        // Stored as a plain long under its own name, with commit so the new expiry is visible at
        // once.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(GOKOICHI_CACHE_EXPIR, cacheExpir);
        editor.commit();
    }

    /**
     * キャッシュデータ有効期限取得
     * @param context
     * @return キャッシュ有効期限（未保存の場合は-1）
     */
    public static long getGokoichiCacheExpir(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The -1 default marks a never-saved expiry, distinct from any real millisecond value.
        long gokoichiCacheExpir = pref.getLong(GOKOICHI_CACHE_EXPIR, -1);
        return gokoichiCacheExpir;
    }

    /**
     * long型の値を取得する.
     * @param context
     * @param key
     * @return long value
     */
    private static long getLongValue(Context context, String key) {
        // Missing values read as 0, the same default used for all other long names here.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    public static String getSignUpAuthAccessKey(Context context) {
        // Encrypted string with a matching remover below; returns "" when absent.
        return getDecryptedString(context, KEY_SIGN_UP_AUTH_ACCESS_KEY);
    }
    public static void setSignUpAuthAccessKey(Context context, String authAccessKey) {
        putEncryptedString(context, KEY_SIGN_UP_AUTH_ACCESS_KEY, authAccessKey);
    }
    public static void removeSignUpAuthAccessKey(Context context) {
        removeValue(context, KEY_SIGN_UP_AUTH_ACCESS_KEY);
    }

    public static String getFingerprintKey(Context context) {
        // Encrypted string read; "" when absent and null without an encryption key.
        return getDecryptedString(context, KEY_FINGERPRINT_KEY);
    }
    public static void setFingerprintKey(Context context, String authAccessKey) {
        putEncryptedString(context, KEY_FINGERPRINT_KEY, authAccessKey);
    }

    /**
     * ゲスト初回フラグを返す（未保存の場合はtrue）
     * @param context
     * @return isGuestFirst
     */
    public static boolean isGuestFirst(Context context) {
        // Defaults to true, so a guest is treated as first until setGuestFirst stores false or
        // after removeLocationPermissionAndGuestFirst clears it.
        return getBooleanValue(context, KEY_IS_GUEST_FIRST, true);
    }
    /**
     * ゲスト初回フラグを設定する
     * @param context
     * @param isGuest
     */
    public static void setGuestFirst(Context context, boolean isGuest) {
        // Skips the write for a null context.
        if(context != null) putBooleanValue(context, KEY_IS_GUEST_FIRST, isGuest);
    }

    /**
     * 位置情報の許可が完了したかの判別
     * @param context
     * @return isSetLocationPermission
     */
    public static boolean isSetLocationPermission(Context context) {
        // A null context gives false, the same as an unset flag.
        if(context != null){
            return getBooleanValue(context, KEY_LOCATION_PERMISSION_FLAG, false) ;
        }
        return false;
    }

    /**
     * 位置情報の許可をセットする
     * @param context
     */
    public static void setLocationPermissionFlag(Context context) {
        // Only ever stores true; the flag goes back to false only through removal.
        if(context != null) putBooleanValue(context, KEY_LOCATION_PERMISSION_FLAG, true);
    }

    static void removeLocationPermissionFlag(Context context) {
        // Package-visible remover for the same flag that removeLocationPermissionAndGuestFirst
        // also clears.
        removeValue(context, KEY_LOCATION_PERMISSION_FLAG);
    }

    /**
     * 位置情報許可フラグとゲスト初回フラグを削除する
     * @param context
     */
    public static void removeLocationPermissionAndGuestFirst(Context context) {
        // Both removals commit separately, so the two names are cleared one after the other.
        removeValue(context, KEY_LOCATION_PERMISSION_FLAG);
        removeValue(context, KEY_IS_GUEST_FIRST);
    }

    /**
     * インストールリファラを送信済みかの判別
     * @param context
     * @return isSentInstallReferrer
     */
    public static boolean isSentInstallReferrer(Context context) {
        // A null context and a never-set flag both read false.
        if(context != null ) return getBooleanValue(context, KEY_IS_SENT_INSTALL_REFERRER, false);
        return false;
    }

    /**
     * インストールリファラを送信済みかの設定
     * @param context
     */
    public static void setIsSentInstallReferrer(Context context,boolean isSet) {
        // Skips the write for a null context.
        if(context != null) putBooleanValue(context, KEY_IS_SENT_INSTALL_REFERRER, isSet);
    }

    public static int getCountNewsListFragmentShow(Context context) {
        // Returns 0 for a null context, matching the default for a missing value.
        if(context != null) return getIntValue(context, KEY_COUNT_NEWS_LIST_FRAGMENT_SHOW);
        return 0;
    }

    public static void setCountNewsListFragmentShow(Context context, int count) {
        putIntValue(context, KEY_COUNT_NEWS_LIST_FRAGMENT_SHOW, count);
    }

    public static void setRequestedReview(Context context, Boolean isRequestedReview) {
        // The Boolean argument is unboxed when passed to putBooleanValue.
        putBooleanValue(context, REQUESTED_REVIEW, isRequestedReview);
    }

    public static boolean isRequestedReview(Context context) {
        // Defaults to false until setRequestedReview stores true; removeRequestedReview restores
        // that default.
        return getBooleanValue(context, REQUESTED_REVIEW, false);
    }

    public static void removeRequestedReview(Context context) {
        removeValue(context, REQUESTED_REVIEW);
    }

    public static void setNewsUnread(Context context, int count) {
        // Literal name shared with getNewsUnread; both must use the same string.
        putIntValue(context, "news_unread", count);
    }

    public static int getNewsUnread(Context context) {
        return getIntValue(context, "news_unread");
    }

    public static int getLotteryTab(Context context) {
        // Reads a plain int under a literal name, 0 when absent.
        return getIntValue(context, "lottery_tab");
    }

    public static void saveSmsCookie(Context context, String cookie) {
        // The cookie is stored encrypted under a literal name that getSmsCookie must match.
        putEncryptedString(context, "sms_cookie", cookie);
    }

    public static String getSmsCookie(Context context) {
        return getDecryptedString(context, "sms_cookie");
    }

    public static void clearPaypayData(Context context){
        // Removes four names; the link agreement and screen names stay stored.
        removeValue(context, KEY_PAYPAY_ENABLE_KEY);
        removeValue(context, KEY_PAYPAY_OBFUSCATED_BARCODE);
        removeValue(context, KEY_PAYPAY_COMMON_ID);
        removeValue(context, KEY_PAYPAY_AGREED_VERSION);
    }

    public static void setAdOsrseDatetime(Context context) {
        // The current time is saved as text in the device's default time zone and locale, in the
        // same pattern getAdOsrseDatetime parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date now = new Date(System.currentTimeMillis());
        String nowAsString = sdf.format(now);

        putEncryptedString(context, KEY_AD_OSRSE_DATETIME, nowAsString);
    }

    public static Date getAdOsrseDatetime(Context context) {
        try{
            // Any failure gives null: empty text makes parse throw, and null text from a missing
            // key also ends in the catch.
            String nowAsString = getDecryptedString(context, KEY_AD_OSRSE_DATETIME);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date now = sdf.parse(nowAsString);
            return now;
        } catch (Exception e){
            return null;
        }
    }

    public static void setAdOsrseDisplayFlag(Context context, boolean isAd) {
        putBooleanValue(context, KEY_AD_DISPLAY, isAd);
    }

    public static boolean isAdOsrseDisplayFlag(Context context) {
        // Defaults to false when never set.
        boolean isAdOsrse = getBooleanValue(context, KEY_AD_DISPLAY, false);
        return isAdOsrse;
    }

    public static void setLoggingIn(Context context, boolean isLoggingIn) {
        putBooleanValue(context, KEY_LOGGING_IN, isLoggingIn);
    }

    public static boolean isLoggingIn(Context context) {
        // Defaults to false; logout removes the stored flag.
        return getBooleanValue(context, KEY_LOGGING_IN, false);
    }

    public static String getPaypayObfuscatedBarcode(Context context) {
        // Encrypted barcode text; clearPaypayData removes it.
        return getDecryptedString(context, KEY_PAYPAY_OBFUSCATED_BARCODE);
    }

    public static void setPaypayObfuscatedBarcode(Context context, String barcode) {
        putEncryptedString(context, KEY_PAYPAY_OBFUSCATED_BARCODE, barcode);
    }

    public static boolean isPaypayEnableKey(Context context) {
        // Plain boolean defaulting to false, removed by clearPaypayData.
        return getBooleanValue(context, KEY_PAYPAY_ENABLE_KEY, false);
    }

    public static void setPaypayEnableKey(Context context, boolean isPaypayEnabled) {
        putBooleanValue(context, KEY_PAYPAY_ENABLE_KEY, isPaypayEnabled);
    }

    public static String getPaypayCommonId(Context context) {
        // Encrypted string, "" when absent; clearPaypayData removes it.
        return getDecryptedString(context, KEY_PAYPAY_COMMON_ID);
    }

    public static void setPaypayCommonId(Context context, String commonId) {
        putEncryptedString(context, KEY_PAYPAY_COMMON_ID, commonId);
    }

    public static String getPaypayAgreedVersion(Context context) {
        // Encrypted string removed by clearPaypayData.
        return getDecryptedString(context, KEY_PAYPAY_AGREED_VERSION);
    }

    public static void setPaypayAgreedVersion(Context context, String agreedVersion) {
        putEncryptedString(context, KEY_PAYPAY_AGREED_VERSION, agreedVersion);
    }

    public static boolean isPaypayLinkAgreement(Context context){
        if(context != null){
            // A null context gives false without touching preferences.
            return getBooleanValue(context, KEY_PAYPAY_LINK_AGREEMENT, false);
        }
        return false;
    }

    public static void setPaypayLinkAgreement(Context context,boolean isPaypayLinkAgreement) {
        if(context != null){
            putBooleanValue(context, KEY_PAYPAY_LINK_AGREEMENT, isPaypayLinkAgreement);
        }
    }

    public static String getPaypayScreen(Context context) {
        // Encrypted string not removed by clearPaypayData.
        return getDecryptedString(context, KEY_PAYPAY_SCREEN);
    }

    public static void setPaypayScreen(Context context, String screen) {
        putEncryptedString(context, KEY_PAYPAY_SCREEN, screen);
    }

    public static void setLoginTwoFactorAuthExecuteDone(Context context, String key) {
        // Flag-like value kept as an encrypted string; the caller decides which text means done.
        putEncryptedString(context, KEY_LOGIN_TWO_FACTOR_AUTH_EXECUTE_DONE,key);
    }

    public static String getLoginTwoFactorAuthExecuteDone(Context context){
        return getDecryptedString(context, KEY_LOGIN_TWO_FACTOR_AUTH_EXECUTE_DONE);
    }

    public static void setLoginTwoFactorAuthRequiredFlg(Context context, String key) {
        // Stored encrypted as text like the execute-done value.
        putEncryptedString(context, KEY_LOGIN_TWO_FACTOR_AUTH_REQUIRED_FLAG,key);
    }

    public static String getLoginTwoFactorAuthRequiredFlg(Context context){
        return getDecryptedString(context, KEY_LOGIN_TWO_FACTOR_AUTH_REQUIRED_FLAG);
    }

    public static void setTwoFactorAuthAccessKey(Context context, String key) {
        // Encrypted key text; an empty key is stored unencrypted as "".
        putEncryptedString(context, KEY_TWO_FACTOR_AUTH_ACCESS_KEY, key);
    }

    public static String getTwoFactorAuthAccessKey(Context context) {
        return getDecryptedString(context, KEY_TWO_FACTOR_AUTH_ACCESS_KEY);
    }

    public static void setTwoFactorAuthOnetimeKey(Context context, String key) {
        // Encrypted; null removes the stored value.
        putEncryptedString(context, KEY_TWO_FACTOR_AUTH_ONETIME_KEY, key);
    }

    public static String getTwoFactorAuthOnetimeKey(Context context) {
        return getDecryptedString(context, KEY_TWO_FACTOR_AUTH_ONETIME_KEY);
    }

    public static String getPreDeeplinkInfo(Context context) {
        // Each pre-deep-link string part has get, set and remove methods that all use the same
        // name constant.
        return getDecryptedString(context, KEY_PRE_DEEPLINK_INFO);
    }
    public static void setPreDeeplinkInfo(Context context, String preDeeplinkInfo) {
        putEncryptedString(context, KEY_PRE_DEEPLINK_INFO, preDeeplinkInfo);
    }
    public static void removePreDeeplinkInfo(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO);
    }

    public static String getPreDeepLinkInfoId(Context context) {
        // Encrypted id text; "" when absent.
        return getDecryptedString(context, KEY_PRE_DEEPLINK_INFO_ID);
    }
    public static void setPreDeepLinkInfoId(Context context, String preDeeplinkInfoID) {
        putEncryptedString(context, KEY_PRE_DEEPLINK_INFO_ID, preDeeplinkInfoID);
    }
    public static void removePreDeepLinkInfoId(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_ID);
    }

    public static String getPreDeepLinkInfoPassword(Context context) {
        // The password is kept encrypted and removed only through removePreDeepLinkInfoPassword.
        return getDecryptedString(context, KEY_PRE_DEEPLINK_INFO_PASSWORD);
    }
    public static void setPreDeepLinkInfoPassword(Context context, String preDeeplinkInfoPassword) {
        putEncryptedString(context, KEY_PRE_DEEPLINK_INFO_PASSWORD, preDeeplinkInfoPassword);
    }
    public static void removePreDeepLinkInfoPassword(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_PASSWORD);
    }

    public static String getPreDeepLinkInfoSejAgreementVersion(Context context) {
        // Encrypted version text; "" when absent.
        return getDecryptedString(context, KEY_PRE_DEEPLINK_INFO_SEJ_AGREEMENT_VERSION);
    }
    public static void setPreDeepLinkInfoSejAgreementVersion(Context context, String preDeeplinkInfoSejAgreementVersion) {
        putEncryptedString(context, KEY_PRE_DEEPLINK_INFO_SEJ_AGREEMENT_VERSION, preDeeplinkInfoSejAgreementVersion);
    }
    public static void removePreDeepLinkInfoSejAgreementVersion(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_SEJ_AGREEMENT_VERSION);
    }

    public static String getPreDeepLinkInfoSevenIdVersion(Context context) {
        // Encrypted version text with its own remover.
        return getDecryptedString(context, KEY_PRE_DEEPLINK_INFO_SEVEN_ID_VERSION);
    }
    public static void setPreDeepLinkInfoSevenIdVersion(Context context, String preDeeplinkInfoSevenIdVersion) {
        putEncryptedString(context, KEY_PRE_DEEPLINK_INFO_SEVEN_ID_VERSION, preDeeplinkInfoSevenIdVersion);
    }
    public static void removePreDeepLinkInfoSevenIdVersion(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_SEVEN_ID_VERSION);
    }

    public static void setPreDeeplinkInfoStateUrl(Context context, String preDeeplinkInfoStateUrl) {
        // Encrypted; the matching getter returns "" once removed.
        putEncryptedString(context, KEY_PRE_DEEPLINK_INFO_STATE_URL, preDeeplinkInfoStateUrl);
    }
    public static String getPreDeeplinkInfoStateUrl(Context context) {
        return getDecryptedString(context, KEY_PRE_DEEPLINK_INFO_STATE_URL);
    }
    public static void removePreDeeplinkInfoStateUrl(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_STATE_URL);
    }

    public static void setPreDeeplinkInfoUrl(Context context, String preDeeplinkInfoUrl) {
        // Encrypted URL text; null removes the name.
        putEncryptedString(context, KEY_PRE_DEEPLINK_INFO_URL, preDeeplinkInfoUrl);
    }
    public static String getPreDeeplinkInfoUrl(Context context) {
        return getDecryptedString(context, KEY_PRE_DEEPLINK_INFO_URL);
    }
    public static void removePreDeeplinkInfoUrl(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_URL);
    }

    public static void setPreDeeplinkInfoCellTypeText(Context context, String preDeeplinkInfoCellTypeText) {
        // Encrypted text, kept apart from the int cell type stored under another name.
        putEncryptedString(context, KEY_PRE_DEEPLINK_INFO_CELL_TYPE_TEXT, preDeeplinkInfoCellTypeText);
    }
    public static String getPreDeeplinkInfoCellTypeText(Context context) {
        return getDecryptedString(context, KEY_PRE_DEEPLINK_INFO_CELL_TYPE_TEXT);
    }
    public static void removePreDeeplinkInfoCellTypeText(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_CELL_TYPE_TEXT);
    }

    public static int getPreDeeplinkInfoCellType(Context context) {
        // Stored as a plain int, not encrypted, and read as 0 when absent.
        return getIntValue(context, KEY_PRE_DEEPLINK_INFO_CELL_TYPE);
    }
    public static void setPreDeeplinkInfoCellType(Context context, int cellType) {
        putIntValue(context, KEY_PRE_DEEPLINK_INFO_CELL_TYPE, cellType);
    }
    public static void removePreDeeplinkInfoCellType(Context context) {
        removeValue(context, KEY_PRE_DEEPLINK_INFO_CELL_TYPE);
    }

    /**
     * Size last measured for the home coupon carousel, used when none can be measured.
     */
    public static int getCouponWidth(Context context) {
        // Reads 0 when nothing has been measured and saved yet.
        return getIntValue(context, KEY_COUPON_WIDTH);
    }

    public static void setCouponWidth(Context context, int width) {
        putIntValue(context, KEY_COUPON_WIDTH, width);
    }

    public static int getCouponHeight(Context context) {
        // Same 0 default as the width.
        return getIntValue(context, KEY_COUPON_HEIGHT);
    }

    public static void setCouponHeight(Context context, int height) {
        putIntValue(context, KEY_COUPON_HEIGHT, height);
    }

    public static String getLotCampaignDetailDispMttrRep(Context context) {
        // Stored as encrypted text even though the setter names its value a flag.
        return getDecryptedString(context, KEY_LOT_CAMPAIGN_DETAIL_DISP_MTTR_REP);
    }
    public static void setLotCampaignDetailDispMttrRep(Context context, String flag) {
        putEncryptedString(context, KEY_LOT_CAMPAIGN_DETAIL_DISP_MTTR_REP, flag);
    }

    public static int getCountClosedPickupAndCampaign(Context context) {
        // A null context gives 0, the same as a missing counter.
        if (context != null) return getIntValue(context, KEY_COUNT_CLOSED_PICKUP_AND_CAMPAIGN);
        return 0;
    }

    public static void removeCountClosedPickupAndCampaign(Context context) {
        // After removal the counter reads 0 again.
        removeValue(context, KEY_COUNT_CLOSED_PICKUP_AND_CAMPAIGN);
    }

    public static void setCountClosedPickupAndCampaign(Context context, int count) {
        putIntValue(context, KEY_COUNT_CLOSED_PICKUP_AND_CAMPAIGN, count);
    }

    /**
     * YConnectの認可リクエストで送ったstate
     */
    public static boolean hasState(Context context) {
        // True only when the decrypted state is non-null and non-empty.
        return hasNonEmptyValue(context, KEY_YCONNECT_STATE);
    }

    public static void saveState(Context context, String state) {
        putEncryptedString(context, KEY_YCONNECT_STATE, state);
    }

    public static String loadState(Context context) {
        // Returns "" when no state is stored and null when there is no encryption key.
        return getDecryptedString(context, KEY_YCONNECT_STATE);
    }

    /**
     * YConnectの認可リクエストで送ったnonce。応答の検証に使う
     */
    public static boolean hasNonce(Context context) {
        // Uses the same non-empty test as hasState.
        return hasNonEmptyValue(context, KEY_YCONNECT_NONCE);
    }

    public static void saveNonce(Context context, String nonce) {
        putEncryptedString(context, KEY_YCONNECT_NONCE, nonce);
    }

    public static String loadNonce(Context context) {
        // Returns "" when absent; callers comparing it against a response should first check
        // hasNonce.
        return getDecryptedString(context, KEY_YCONNECT_NONCE);
    }
}
