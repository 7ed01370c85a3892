/*
 * Keeps app settings and session state in the default SharedPreferences, through static getters
 * and setters that mostly call a few private typed helpers. String values go through
 * putString/getString to putEncryptedString and getDecryptedString, so they depend on
 * EncryptedPrefs holding an encryption key; ints, longs and booleans are stored in plain form.
 * Objects such as the app property, layout file, member info and the per-member login map are
 * stored as Gson JSON on top of the string path. A few list and cache entries write the
 * preferences directly, so each key must be read back through the same path that wrote it.
 */
package jp.co.sellalix.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.listener.LogUtil;
import app.omni.OmniRequest;

import java.lang.reflect.Type;
import java.text.DateFormat;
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
 * Has no fields or instance state; each value lives only in the default preferences of the Context
 * passed to the call.
 */
public class AppPreferences {

    /**
     * Serialises the whole property object to JSON and stores it through the encrypted string
     * path; when no encryption key exists yet, nothing is written.
     */
    static void setProperty(Context c, AppProperty property) {
        putString(c, "property", new Gson().toJson(property));
    }

    /**
     * Returns null when the entry is absent or empty, because Gson yields null for null or empty
     * input; a null Context gives "" from getString and so also null.
     */
    static AppProperty getProperty(Context c) {
        return new Gson().fromJson(getString(c, "property"), AppProperty.class);
    }

    /**
     * Same JSON-over-encrypted-string path as setProperty, under its own key.
     */
    static void setLayoutFile(Context c, LayoutFile file) {
        putString(c, "layout_file", new Gson().toJson(file));
    }

    /**
     * Null when nothing readable is stored, for the same reasons as getProperty.
     */
    static LayoutFile getLayoutFile(Context c) {
        return new Gson().fromJson(getString(c, "layout_file"), LayoutFile.class);
    }

    static void setLayoutFileVer(Context c, String version) {
        putString(c, "layout_file_ver", version);
    }

    static String getLayoutFileVer(Context c) {
        return getString(c, "layout_file_ver");
    }

    /**
     * Stored as a plain long with no encryption.
     */
    static void setPropertyLastCheckTime(Context c, long time) {
        putLong(c, "propertyLastCheckTime", time);
    }

    /**
     * Reads 0 until setPropertyLastCheckTime has stored a value.
     */
    public static long getPropertyLastCheckTime(Context c) {
        return getLong(c, "propertyLastCheckTime");
    }

    /**
     * True whenever the key exists, whatever its value; hasOsPushEnabledSetting relies on this to
     * tell a never-set key from a stored false.
     */
    static boolean hasKey(Context c, String k) {
        return PreferenceManager.getDefaultSharedPreferences(c).contains(k);
    }

    /**
     * Treats null (no encryption key) and "" (absent, stored empty, or null Context) alike as
     * having no value.
     */
    private static boolean hasValue(Context c, String k) {
        return getString(c, k) != null && !getString(c, k).isEmpty();
    }

    static void setAutoLoginFlag(Context c, boolean flag) {
        putBoolean(c, "autoLoginFlag", flag);
    }

    /**
     * def comes back both when the key is absent and when the Context is null.
     */
    static boolean isAutoLoginFlag(Context c, boolean def) {
        return getBoolean(c, "autoLoginFlag", def);
    }

    /**
     * No null-context guard here, although getInt returns 0 for a null context.
     */
    private static void putInt(Context c, String key, int value) {
        // commit writes synchronously before returning, unlike the apply used when storing lottery
        // ids.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
        e.putInt(key, value);
        e.commit();
    }

    /**
     * 0 doubles as the default, so an unset counter, tab index or order reads the same as a stored
     * 0.
     */
    private static int getInt(Context c, String key) {
        if(c == null)
            return 0;
        return PreferenceManager.getDefaultSharedPreferences(c).getInt(key, 0);
    }

    /**
     * A null Context makes this a silent no-op.
     */
    private static void putLong(Context c, String key, long value) {
        if(c == null)
            return;
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
        e.putLong(key, value);
        e.commit();
    }

    /**
     * Unset keys read as 0; getLastProductCautionViewTime adds its own null check and -1 result on
     * top of this.
     */
    private static long getLong(Context c, String key) {
        return PreferenceManager.getDefaultSharedPreferences(c).getLong(key, 0);
    }

    /**
     * Writes are dropped silently for a null Context, and inside putEncryptedString when no
     * encryption key exists or encryption fails; the boolean result is discarded here.
     */
    private static void putString(Context c, String key, String value) {
        if(c == null)
            return;
        putEncryptedString(c, key, value);
    }

    /**
     * Three empty outcomes reach callers: "" for a null Context, null when no encryption key
     * exists, and "" for an absent or empty entry, so callers that care must check for both null
     * and "".
     */
    private static String getString(Context c, String key) {
        if(c == null)
            return "";
        return getDecryptedString(c, key);
    }

    private static void putBoolean(Context c, String key, boolean value) {
        if(c == null)
            return;
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
        e.putBoolean(key, value);
        e.commit();
    }

    /**
     * The preferences object is checked for null too; either null case yields def.
     */
    private static boolean getBoolean(Context c, String key, boolean def) {
        if(c == null)
            return def;
        if(PreferenceManager.getDefaultSharedPreferences(c) == null)
            return def;
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(key, def);
    }

    private static void remove(Context c, String key) {
        // the encryption key itself is never removed
        if(key.equals("encryptionKey"))
            return;
        // Removal is type-independent, so the same helper clears encrypted strings as well as
        // plain ints, longs and booleans.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
        e.remove(key);
        e.commit();
    }

    /**
     * Returns an entry only when the stored map is non-empty, MbaasMember reports a non-empty id
     * hash, and the map has that hash as a key; otherwise null. The map is decoded again after the
     * checks, and convertMemberFromJson runs on the entry before it is returned, mirroring the
     * convertMemberToJson call in saveLoginInfo.
     */
    static LoginInfo getLoginInfo(Context context) {
        if(AppPreferences.hasLoginInfoMap(context) && !TextUtils.isEmpty(MbaasMember.getMemberIdHash()) && AppPreferences.containsCurrentMember(context)) {
            Map<String, LoginInfo> containerMap = AppPreferences.getLoginInfoMap(context);
            LoginInfo info = containerMap.get(MbaasMember.getMemberIdHash());
            info.convertMemberFromJson();
            return info;
        } else {
            return null;
        }
    }

    /**
     * Only updates a map that already exists: when loginInfoMap is absent or empty the call does
     * nothing, so the first map has to be written with saveLoginInfoMap. setIdHash and
     * convertMemberToJson run before the put so the serialised entry carries their changes; an
     * existing entry for the same hash is replaced.
     */
    static void saveLoginInfo(Context context, LoginInfo loginInfo) {
        if(AppPreferences.hasLoginInfoMap(context) && !TextUtils.isEmpty(MbaasMember.getMemberIdHash())) {
            Map<String, LoginInfo> containerMap = AppPreferences.getLoginInfoMap(context);
            loginInfo.setIdHash();
            loginInfo.convertMemberToJson();
            containerMap.put(MbaasMember.getMemberIdHash(), loginInfo);
            AppPreferences.saveLoginInfoMap(context, containerMap);
        }
    }

    private static Map<String, LoginInfo> getLoginInfoMap(Context context) {
        Gson gson = new Gson();
        String persistedUserInfo = AppPreferences.getString(context, "loginInfoMap");
        // The TypeToken keeps the generic Map<String, LoginInfo> type so Gson builds LoginInfo
        // values rather than generic maps; the result is null when nothing is stored.
        Type typeOfHashMap = new TypeToken<Map<String, LoginInfo>>(){}.getType();

        return gson.fromJson(persistedUserInfo, typeOfHashMap);
    }

    /**
     * The whole map is rewritten as one JSON string; there is no per-entry write.
     */
    static void saveLoginInfoMap(Context context, Map<String, LoginInfo> map) {
        putString(context, "loginInfoMap", new Gson().toJson(map));
    }

    /**
     * Same three conditions that getLoginInfo tests first, so a true result means the lookup there
     * finds the key.
     */
    private static boolean containsCurrentMember(Context context) {
        return hasLoginInfoMap(context) && !TextUtils.isEmpty(MbaasMember.getMemberIdHash()) &&
                getLoginInfoMap(context).containsKey(MbaasMember.getMemberIdHash());
    }

    /**
     * True only when the decoded map holds a key equal to the current member id hash returned by
     * MbaasMember.
     */
    static boolean hasCurrentMemberLoginInfo(Context context) {
        return hasLoginInfoMap(context) && !TextUtils.isEmpty(MbaasMember.getMemberIdHash()) &&
                getLoginInfoMap(context).containsKey(MbaasMember.getMemberIdHash());
    }

    /**
     * Goes through hasValue, so a map that cannot be read because no encryption key exists counts
     * as absent.
     */
    static boolean hasLoginInfoMap(Context context) {
        return hasValue(context, "loginInfoMap");
    }

    /**
     * Any exception while reading or parsing is logged and turns into a null result; an absent
     * entry also gives null.
     */
    public static MemberInfo getMemberInfo(Context context) {
        MemberInfo memberInfo = null;
        try {
            String mem = getString(context, "memberInfo");
            memberInfo = new Gson().fromJson(mem, MemberInfo.class);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return memberInfo;
    }

    /**
     * The prefecture sent to LogUtil is chosen in order: the address prefecture when
     * OmniRequest.hasMemberBasicInfo reports basic info, else the residence name from the common
     * info block when that block is non-null, else "". A member with no basic info but a common
     * info block therefore reports that block's residence name.
     */
    public static void setMemberInfo(Context context, AppMemberInfoReferOVO memberInfoRefer) {
        putString(context, "memberInfo", new Gson().toJson(new MemberInfo(memberInfoRefer)));
        if (OmniRequest.hasMemberBasicInfo(memberInfoRefer)) {
            LogUtil.setUserPrefecture(memberInfoRefer.getMemberBasicInfo().getAddressPrefectures());
        } else if (memberInfoRefer.getAppCmnInfoMstInfo() != null) {
            LogUtil.setUserPrefecture(memberInfoRefer.getAppCmnInfoMstInfo().getResidenceName());
        } else {
            LogUtil.setUserPrefecture("");
        }
    }

    public static void clearCountClosedPickupAndCampaign(Context context) {
        // After removal the getter reads 0, the same as a stored 0.
        remove(context, "COUNT_CLOSED_PICKUP_AND_CAMPAIGN");
    }

    public static void setCountClosedPickupAndCampaign(Context context, int data) {
        putInt(context, "COUNT_CLOSED_PICKUP_AND_CAMPAIGN", data);
    }

    public static int getCountClosedPickupAndCampaign(Context context) {
        return getInt(context, "COUNT_CLOSED_PICKUP_AND_CAMPAIGN");
    }

    /**
     * Parses text written by setAdOsrseDatetimeNow with the same pattern. An empty or absent entry
     * makes parse throw, and so does a null value when no encryption key exists; both are
     * swallowed, so the result is then null.
     */
    public static Date getAdOsrseDatetime(Context c) {
        Date dt = null;
        try {
            String val = getString(c, "ad_osrse_datetime");
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dt = formatter.parse(val);
        }catch (Exception e){

        }
        return dt;
    }

    public static void setAdOsrseDatetimeNow(Context c) {
        // Text has seconds precision in the default time zone, so milliseconds are dropped;
        // getAdOsrseDatetime and getLoginDate use the identical pattern and must change together
        // with it.
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strCurrDateTime = formatter.format(new Date(System.currentTimeMillis()));
        putString(c, "ad_osrse_datetime", strCurrDateTime);
    }

    public static void setAdOsrseDisplayFlag(Context c, boolean flag) {
        putBoolean(c, "ad_osrse_display_flag", flag);
    }

    public static boolean isAdOsrseDisplayed(Context c){
        // Defaults to false when unset.
        return getBoolean(c, "ad_osrse_display_flag", false);
    }

    public static void setLastApiCallTime(Context c, long value) {
        putLong(c, "last_api_call_time", value);
    }

    public static void setLastHomeViewTime(Context c, long value) {
        putLong(c, "last_home_view_time", value);
    }

    public static long getLastHomeViewTime(Context context) {
        return getLong(context, "last_home_view_time");
    }

    public static void setLastProductCautionViewTime(Context c, long value) {
        putLong(c, "last_product_caution_view_time", value);
    }

    /**
     * The -1 for a null Context sets that case apart from the 0 returned for an unset key.
     */
    public static long getLastProductCautionViewTime(Context context) {
        if(context == null)
            return -1;
        return getLong(context, "last_product_caution_view_time");
    }

    public static void clearLastProductCautionViewTime(Context c) {
        remove(c, "last_product_caution_view_time");
    }

    public static void setLocationPermissionSet(Context context) {
        putBoolean(context, "isSetLocationPermission", true);
    }

    static void clearLocationPermissionSet(Context context) {
        remove(context, "isSetLocationPermission");
    }

    /**
     * Afterwards isGuestFirst falls back to its default true and isLocationPermissionSet to false.
     */
    public static void clearLocationAndGuest(Context context) {
        remove(context, "isSetLocationPermission");
        remove(context, "is_guest_first");
    }

    public static boolean isLocationPermissionSet(Context context) {
        return getBoolean(context, "isSetLocationPermission", false);
    }

    /**
     * Defaults to true, so a fresh install reads as a first run until setFirstExe(false) is
     * stored.
     */
    public static boolean isFirstExe(Context context) {
        return getBoolean(context, "isFirstExe", true);
    }

    public static void setFirstExe(Context c, boolean isFirst) {
        putBoolean(c, "isFirstExe", isFirst);
    }

    public static void setSortCouponList(Context context, String data) {
        putString(context, "sort_coupon_list", data);
    }

    public static String getSortCouponList(Context context) {
        return getString(context, "sort_coupon_list");
    }

    /**
     * Three stored states: null removes the key, an empty list stores "", and a non-empty list
     * stores the ids joined by commas. getAchieveLotteryIds maps these back to null, an empty list
     * and the ids. Writes use apply, which returns before the disk write ends; the editor made on
     * entry is not used in the null branch, where remove opens its own.
     */
    public static void setAchieveLotteryIds(Context context, ArrayList<String> achieveIds) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if(achieveIds == null) {
            remove(context, "achieve_lottery_ids");
        } else if(achieveIds.size() <= 0) {
            e.putString("achieve_lottery_ids", "");
            e.apply();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for(String id : achieveIds) {
                stringBuilder.append(id);
                stringBuilder.append(",");
            }
            // Drops the trailing separator: ["a","b"] builds "a,b," and is stored as "a,b". The
            // string is written in plain text, bypassing encryption, so it must be read directly
            // and never through getString.
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());

            e.putString("achieve_lottery_ids", stringBuilder.toString());
            e.apply();
        }
    }

    /**
     * An absent key gives null, unlike the campaign getters, which give an empty list.
     * StringTokenizer skips empty tokens, so "a,,b" yields [a, b] and "" yields an empty list; an
     * id that itself contains a comma comes back split in two.
     */
    public static ArrayList<String> getAchieveLotteryIds(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String data = pref.getString("achieve_lottery_ids", null);

        if(data == null)
            return null;

        ArrayList<String> ids = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(data, ",");
        while (st.hasMoreTokens()) {
            ids.add(st.nextToken());
        }

        return ids;
    }

    /**
     * Null and empty lists both remove the key, so the getter cannot tell them apart. The join
     * matches the lottery writer, e.g. [x, y] is stored as "x,y", but this one uses commit; the
     * value is written in plain text, not through putString.
     */
    public static void setAchieveCampaignIds(Context context, ArrayList<String> achieveIds) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if(achieveIds == null || achieveIds.size() == 0) {
            remove(context, "achieve_campaign_ids");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for(String id : achieveIds) {
                stringBuilder.append(id);
                stringBuilder.append(",");
            }
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());

            e.putString("achieve_campaign_ids", stringBuilder.toString());
            e.commit();
        }
    }

    /**
     * Returns an empty list rather than null when the key is absent, so callers can iterate
     * without a null check.
     */
    public static ArrayList<String> getAchieveCampaignIds(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String data = pref.getString("achieve_campaign_ids", null);

        ArrayList<String> ids = new ArrayList<>();
        if(data == null)
            return ids;

        StringTokenizer st = new StringTokenizer(data, ",");
        while (st.hasMoreTokens()) {
            ids.add(st.nextToken());
        }

        return ids;
    }

    /**
     * Same plain comma-joined format and removal rule as setAchieveCampaignIds, under its own key.
     */
    public static void setAchieveCampaignDispMttr(Context context, ArrayList<String> achieveIds) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if(achieveIds == null || achieveIds.size() == 0) {
            remove(context, "achieve_campaign_disp_mttr");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for(String id : achieveIds) {
                stringBuilder.append(id);
                stringBuilder.append(",");
            }
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());

            e.putString("achieve_campaign_disp_mttr", stringBuilder.toString());
            e.commit();
        }
    }

    /**
     * Reads the plain string directly; an absent key yields an empty list.
     */
    public static ArrayList<String> getAchieveCampaignDispMttr(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String data = pref.getString("achieve_campaign_disp_mttr", null);

        ArrayList<String> ids = new ArrayList<>();
        if(data == null)
            return ids;

        StringTokenizer st = new StringTokenizer(data, ",");
        while (st.hasMoreTokens()) {
            ids.add(st.nextToken());
        }

        return ids;
    }

    public static void setLoggingIn(Context c, boolean isLoggingIn) {
        putBoolean(c, "is_logging_in", isLoggingIn);
    }

    public static boolean isLoggingIn(Context c) {
        // Defaults to false; clearAllLoginData removes the key, which restores that default.
        return getBoolean(c, "is_logging_in", false);
    }

    public static void setGuestFirst(Context c, boolean isGuest) {
        putBoolean(c, "is_guest_first", isGuest);
    }

    public static boolean isGuestFirst(Context c) {
        // Defaults to true, so the guest-first state holds until false is stored.
        return getBoolean(c, "is_guest_first", true);
    }

    public static void setHomeCouponInfos(Context c, String homeCouponInfos) {
        // Goes through the encrypted path; clearAllLoginData removes this key.
        putString(c, "home_coupon_infos", homeCouponInfos);
    }

    /**
     * Returns null without reading the store when EncryptedPrefs has no key, "" for an absent or
     * empty entry (matching the raw empty values putEncryptedString writes), and otherwise
     * whatever decryptString returns for the stored text.
     */
    private static String getDecryptedString(Context context, String key) {
        if (!EncryptedPrefs.hasEncryptionKey(context)) {
            return null;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String encryptedString = preferences.getString(key, "");
        if(encryptedString.isEmpty()){
            return encryptedString;
        }

        return EncryptedPrefs.decryptString(context, encryptedString);
    }

    /**
     * Returns true when a value was written, false when there is no encryption key or encryption
     * produced null.
     */
    private static boolean putEncryptedString(Context context, String key, String value) {
        if (!EncryptedPrefs.hasEncryptionKey(context)) {
            return false;
        }
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // null and empty values are stored as they are, without encryption
        if(value == null || value.isEmpty()){
            // Android treats putString with a null value as removing the key, so a null write
            // clears the entry and a later read gives "".
            e.putString(key, value);
            e.commit();
            return true;
        }
        try{
            // A null result from encryptString is turned into an exception so that it reaches the
            // logging path and the method returns false without writing.
            String encryptedString = EncryptedPrefs.encryptString(context, value);
            if(encryptedString == null){
                throw new NullPointerException("faild to encription");
            }

            e.putString(key, encryptedString);
            e.commit();
            return true;
        }catch (NullPointerException nullEx){
            Logger.logError(nullEx);
        }
        return false;
    }

    public static void setSelectedPagerItemType(Context context, int value){
        AppPreferences.putInt(context, "selected_pager_item_type", value);
    }

    public static int getSelectedPagerItemType(Context context){
        // Defaults to 0 when unset or when the Context is null.
        return AppPreferences.getInt(context, "selected_pager_item_type");
    }

    public static void setPrevOsrseLstReadTmp(Context context, long time) {
        AppPreferences.putLong(context, "prev_osrse_lst_read_tmp", time);
    }

    public static long getPrevOsrseLstReadTmp(Context context){
        return AppPreferences.getLong(context, "prev_osrse_lst_read_tmp");
    }

    public static void setGetHoldCouponListCalledDate(Context context, String date){
        // The date string is stored through the encrypted path as given; no format is enforced
        // here.
        AppPreferences.putString(context, "get_hold_coupon_list_called_date", date);
    }

    public static void clearGetHoldCouponListCalledDate(Context context){
        AppPreferences.remove(context,"get_hold_coupon_list_called_date");
    }

    public static String getGetHoldCouponListCalledDate(Context context){
        return AppPreferences.getString(context, "get_hold_coupon_list_called_date");
    }

    /**
     * Decodes the login map twice: currMap is iterated while replaceMap, a second decoded copy,
     * receives the updated entries, so the loop never changes the map it walks. Each entry keeps
     * its key but gets a newly constructed display setting info, and the map itself stays stored.
     * The removals that follow clear the token, auto-login flag, member info, logging-in flag,
     * pager type, coupon call date, home coupons and lottery ids; login_date and the two-factor
     * keys are left as they are.
     */
    public static void clearAllLoginData(Context context) {
        Map<String, LoginInfo> currMap = AppPreferences.getLoginInfoMap(context);
        if(currMap != null){
            Map<String, LoginInfo> replaceMap = AppPreferences.getLoginInfoMap(context);
            for (Map.Entry<String, LoginInfo> entry : currMap.entrySet()) {
                    LoginInfo info = entry.getValue();
                    info.setPayPayDisplaySettingInfo(new PayPayDisplaySettingInfo());
                replaceMap.put(entry.getKey(),
                        info);
            }
            saveLoginInfoMap(context, replaceMap);
        }

        AppPreferences.remove(context,"omniToken");
        AppPreferences.remove(context, "autoLoginFlag");
        AppPreferences.remove(context,"memberInfo");
        AppPreferences.remove(context, "is_logging_in");
        AppPreferences.remove(context, "selected_pager_item_type");
        AppPreferences.clearGetHoldCouponListCalledDate(context);
        AppPreferences.remove(context, "home_coupon_infos");
        AppPreferences.remove(context, "achieve_lottery_ids");
    }
    public static boolean isRequestedReview(Context context){
        // Defaults to false when unset; clearRequestedReview brings that default back.
        return AppPreferences.getBoolean(context, "REQUESTED_REVIEW",false);
    }
    /**
     * isRequested must be non-null, because it is unboxed when passed to putBoolean.
     */
    public static void setRequestedReview(Context context,Boolean isRequested) {
        AppPreferences.putBoolean(context, "REQUESTED_REVIEW", isRequested);
    }
    public static void clearRequestedReview(Context context){
        AppPreferences.remove(context,"REQUESTED_REVIEW");
    }

    public static void setSignUpAuthAccessKey(Context context, String code){
        AppPreferences.putString(context, "sign_up_auth_access_key", code);
    }

    public static String getSignUpAuthAccessKey(Context context){
        return AppPreferences.getString(context, "sign_up_auth_access_key");
    }

    public static void clearSignUpAuthAccessKey(Context context){
        AppPreferences.remove(context,"sign_up_auth_access_key");
    }

    public static void setNewsUnread(Context context,int isNewsUnreadCount) {
        // Stored as a plain int, with 0 as the value read when unset.
        AppPreferences.putInt(context, "news_unread", isNewsUnreadCount);

    }
    public static void setOsPushEnabled(Context c, boolean isOsPushEnabled) {
        AppPreferences.putBoolean(c, "os_push_enabled", isOsPushEnabled);
    }
    /**
     * Uses hasKey, so a stored false still counts as a setting; clearOsPushEnabled makes this
     * return false again.
     */
    public static boolean hasOsPushEnabledSetting(Context c) {
        return AppPreferences.hasKey(c, "os_push_enabled");
    }
    public static void clearOsPushEnabled(Context c) {
        remove(c, "os_push_enabled");
    }
    public static void setPaypayEnableKey(Context context, boolean enablePaypay){
        AppPreferences.putBoolean(context, "paypay_enable_key", enablePaypay);
    }
    public static boolean isPaypayEnabled(Context context){
        // Defaults to false when unset or after clearPaypay removes the key.
        return AppPreferences.getBoolean(context, "paypay_enable_key", false);
    }
    
    /**
     * Stored as an encrypted string and removed by clearPaypay.
     */
    public static void setPaypayObfuscatedBarcode(Context context , String barcode){ AppPreferences.putString(context, "paypay_obfuscated_barcode", barcode);
        

    }
    public static String getPaypayObfuscatedBarcode(Context context){
        return AppPreferences.getString(context, "paypay_obfuscated_barcode");
    }
    public static void setPaypayCommonId(Context context , String id){ AppPreferences.putString(context, "paypay_common_id", id);
        

    }
    public static String getPaypayCommonId(Context context){
        return AppPreferences.getString(context, "paypay_common_id");
    }
    public static void setPaypayAgreedVersion(Context context ,String version) {
        AppPreferences.putString(context, "paypay_agreed_version", version);
    }
    /**
     * Stored as a plain boolean; clearPaypay does not remove it.
     */
    public static void setPaypayLinkAgreement(Context context ,boolean i) {
        AppPreferences.putBoolean(context, "paypay_link_agreement", i);
    }
    public static boolean isPaypayLinkAgreed(Context context){
        return AppPreferences.getBoolean(context, "paypay_link_agreement", false);
    }
    public static String getPaypayAgreedVersion(Context context){
        return AppPreferences.getString(context,"paypay_agreed_version");
    }
    /**
     * Stored through the encrypted path; clearPaypay does not remove it.
     */
    public static void setPaypayScreen(Context context, String screen) {
        AppPreferences.putString(context, "paypay_screen", screen);
    }
    public static String getPaypayScreen(Context context) {
        return AppPreferences.getString(context, "paypay_screen");
    }

    /**
     * Removes four keys; paypay_screen and paypay_link_agreement remain, so isPaypayLinkAgreed
     * keeps its last stored value.
     */
    public static void clearPaypay(Context context){
        AppPreferences.remove(context,"paypay_enable_key");
        AppPreferences.remove(context, "paypay_obfuscated_barcode");
        AppPreferences.remove(context, "paypay_common_id");
        AppPreferences.remove(context, "paypay_agreed_version");
    }


    /**
     * Both two-factor values go through the encrypted path and are left in place by
     * clearAllLoginData.
     */
    public static void setTwoFactorAuthAccessKey(Context context, String authAccessKey) {
        AppPreferences.putString(context, "two_factor_auth_access_key", authAccessKey);
    }
    public static String getTwoFactorAuthAccessKey(Context context) {
        return AppPreferences.getString(context, "two_factor_auth_access_key");
    }
    public static void setTwoFactorAuthOnetimeKey(Context context, String onetimeKey) {
        AppPreferences.putString(context, "two_factor_auth_onetime_key", onetimeKey);
    }
    public static String getTwoFactorAuthOnetimeKey(Context context) {
        return AppPreferences.getString(context, "two_factor_auth_onetime_key");
    }


    public static void setOmniToken(Context context, String omniToken) {
        AppPreferences.putString(context, "omniToken", omniToken);
    }

    /**
     * Empty and null (no encryption key) both count as having no token.
     */
    static boolean hasOmniToken(Context context) {
        String token = AppPreferences.getString(context, "omniToken");
        return token != null && token.length() > 0;
    }

    /**
     * Turns "" into null so callers only need a null check.
     */
    public static String getOmniToken(Context context) {
        String token = AppPreferences.getString(context, "omniToken");
        return token == null || token.length() == 0 ? null : token;
    }

    public static void setLoginDate(Context context, String loginDate) {  AppPreferences.putString(context, "login_date", loginDate);
    }

    /**
     * When nothing readable is stored, the current time is formatted with the shared pattern and
     * saved, so later calls return that first value. With no encryption key the save writes
     * nothing and getString returns null each time, so every call then returns a fresh current
     * time.
     */
    public static String getLoginDate(Context context) {
        String loginDate = AppPreferences.getString(context, "login_date");
        if(TextUtils.isEmpty(loginDate) || loginDate.equals("")) {
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            loginDate = formatter.format(new Date(System.currentTimeMillis()));
            AppPreferences.setLoginDate(context, loginDate);
        }
        return loginDate;
    }

    public static void clearLoginDate(Context context){
        AppPreferences.remove(context,"login_date");
    }

    /**
     * Written and read as a raw long, outside the null-Context guard and encryption of the
     * helpers.
     */
    public static void setGokoichiCacheExpir(Context context, long cacheExpir){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("gokoichi_cache_expir", cacheExpir);
        editor.commit();
    }
    public static long getGokoichiCacheExpir(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks an unset value here, unlike the 0 that getLong returns.
        return pref.getLong("gokoichi_cache_expir", -1);
    }

    public static void setFingerprintKey(Context context, String fingerprintKey) {
        // Stored through the encrypted path like the other string keys.
        AppPreferences.putString(context, "fingerprint_key", fingerprintKey);
    }
    public static String getFingerprintKey(Context context){
        return AppPreferences.getString(context, "fingerprint_key");
    }

    /**
     * Each pre-deeplink entry below has its own set, get and clear methods, and clearAllLoginData
     * removes none of them, so each must be cleared on its own.
     */
    public static void setPreDeeplinkInfo(Context context, String preDeeplinkInfo) {
        AppPreferences.putString(context, "pre_deeplink_info", preDeeplinkInfo);
    }

    public static String getPreDeeplinkInfo(Context context) {
        return AppPreferences.getString(context, "pre_deeplink_info");
    }

    public static void clearPreDeeplinkInfo(Context context) {
        AppPreferences.remove(context,"pre_deeplink_info");
    }

    public static void setPreDeeplinkInfoClearView(Context context, boolean preDeeplinkInfo) {
        AppPreferences.putBoolean(context, "pre_deeplink_info_clear_view", preDeeplinkInfo);
    }

    public static boolean isPreDeeplinkInfoClearView(Context context) {
        return AppPreferences.getBoolean(context, "pre_deeplink_info_clear_view", false);
    }

    public static void clearPreDeeplinkInfoClearView(Context context) {
        AppPreferences.remove(context,"pre_deeplink_info_clear_view");
    }

    public static void setPreDeeplinkInfoCellType(Context context, int preDeeplinkInfo) {
        // Stored as a plain int; an unset value reads as 0.
        AppPreferences.putInt(context, "pre_deeplink_info_cell_type", preDeeplinkInfo);
    }

    public static int getPreDeeplinkInfoCellType(Context context) {
        return AppPreferences.getInt(context, "pre_deeplink_info_cell_type");
    }

    public static void clearPreDeeplinkInfoCellType(Context context) {
        AppPreferences.remove(context,"pre_deeplink_info_cell_type");
    }

    public static void setPreDeeplinkInfoSsoApiCallType(Context context, boolean preDeeplinkInfo) {
        AppPreferences.putBoolean(context, "pre_deeplink_info_sso_api_call_type", preDeeplinkInfo);
    }

    public static boolean isPreDeeplinkInfoSsoApiCallType(Context context) {
        return AppPreferences.getBoolean(context, "pre_deeplink_info_sso_api_call_type", false);
    }

    public static void clearPreDeeplinkInfoSsoApiCallType(Context context) {
        AppPreferences.remove(context,"pre_deeplink_info_sso_api_call_type");
    }

    public static void setPreDeeplinkInfoCellTypeText(Context context, String preDeeplinkInfo) {
        AppPreferences.putString(context, "pre_deeplink_info_cell_type_text", preDeeplinkInfo);
    }

    public static String getPreDeeplinkInfoCellTypeText(Context context) {
        return AppPreferences.getString(context, "pre_deeplink_info_cell_type_text");
    }

    public static void clearPreDeeplinkInfoCellTypeText(Context context) {
        AppPreferences.remove(context,"pre_deeplink_info_cell_type_text");
    }

    public static void setPreDeeplinkInfoUrl(Context context, String preDeeplinkInfo) {
        AppPreferences.putString(context, "pre_deeplink_info_url", preDeeplinkInfo);
    }

    public static String getPreDeeplinkInfoUrl(Context context) {
        return AppPreferences.getString(context, "pre_deeplink_info_url");
    }

    public static void clearPreDeeplinkInfoUrl(Context context) {
        AppPreferences.remove(context,"pre_deeplink_info_url");
    }

    public static void setPreDeeplinkInfoStateUrl(Context context, String preDeeplinkInfo) {
        AppPreferences.putString(context, "pre_deeplink_info_state_url", preDeeplinkInfo);
    }

    public static String getPreDeeplinkInfoStateUrl(Context context) {
        return AppPreferences.getString(context, "pre_deeplink_info_state_url");
    }

    public static void clearPreDeeplinkInfoStateUrl(Context context) {
        AppPreferences.remove(context,"pre_deeplink_info_state_url");
    }

    /**
     * The key is spelt "pre_deepLink_info_id" with a capital L, unlike the pre_deeplink_info keys
     * above; preference keys are case-sensitive, so setter, getter and clear must keep the exact
     * spelling.
     */
    public static void setPreDeepLinkInfoId(Context context, String preDeepLinkInfoId) {
        AppPreferences.putString(context, "pre_deepLink_info_id", preDeepLinkInfoId);
    }

    public static String getPreDeepLinkInfoId(Context context) {
        return AppPreferences.getString(context, "pre_deepLink_info_id");
    }

    public static void clearPreDeepLinkInfoId(Context context) {
        AppPreferences.remove(context,"pre_deepLink_info_id");
    }

    /**
     * Stored through the encrypted path; clearPreDeepLinkInfoPassword removes it.
     */
    public static void setPreDeepLinkInfoPassword(Context context, String preDeepLinkInfoPassword) {
        AppPreferences.putString(context, "pre_deepLink_info_password", preDeepLinkInfoPassword);
    }

    public static String getPreDeepLinkInfoPassword(Context context) {
        return AppPreferences.getString(context, "pre_deepLink_info_password");
    }

    public static void clearPreDeepLinkInfoPassword(Context context) {
        AppPreferences.remove(context,"pre_deepLink_info_password");
    }


    public static void setCountNewsListFragmentShow(Context context, int value){
        // Plain int count; 0 both when unset and when the Context is null.
        AppPreferences.putInt(context, "count_news_list_fragment_show", value);
    }

    public static int getCountNewsListFragmentShow(Context context){
        return AppPreferences.getInt(context, "count_news_list_fragment_show");
    }

    public static void setLotCampaignDetailDispMttrRep(Context context, String value){
        AppPreferences.putString(context, "lot_campaign_detail_disp_mttr_rep", value);
    }

    public static String getLotCampaignDetailDispMttrRep(Context context){
        return AppPreferences.getString(context, "lot_campaign_detail_disp_mttr_rep");
    }

    public static void setNanacoOrder(Context context, int order){
        // Plain int; 0 when unset, which cannot be told apart from a stored 0.
        AppPreferences.putInt(context, "nanaco_order", order);
    }

    public static int getNanacoOrder(Context context){
        return AppPreferences.getInt(context, "nanaco_order");
    }

    public static void setCouponTabPosition(final Context context, final int newValue) {
        // Plain int write with no null-Context guard, as in putInt.
        AppPreferences.putInt(context, "coupon_tab_position", newValue);
    }

    public static boolean isMySevenFirstPopupEnabled(Context context) {
        // Defaults to false until setMySevenFirstPopupEnabled stores a value.
        return getBoolean(context, "my_seven_first_popup_enabled", false);
    }
    public static void setMySevenFirstPopupEnabled(final Context c, final boolean enabled) {
        AppPreferences.putBoolean(c, "my_seven_first_popup_enabled", enabled);
    }

    public static void setSentInstallReferrer(final Context c, final boolean isSent) {
        AppPreferences.putBoolean(c, "isSentInstallReferrer", isSent);
    }

    public static boolean isSentInstallReferrer(Context c) {
        // Defaults to false, so the unsent state holds until true is stored.
        return AppPreferences.getBoolean(c, "isSentInstallReferrer", false);
    }

    /**
     * The flag is stored as a string, so the getter returns "" or null when unset rather than
     * false.
     */
    public static void setLoginTwoFactorAuthRequiredFlg(final Context c, final String v) {
        AppPreferences.putString(c, "login_two_factor_auth_required_flg", v);
    }

    public static String getLoginTwoFactorAuthRequiredFlg(Context c) {
        return AppPreferences.getString(c, "login_two_factor_auth_required_flg");
    }

    /**
     * String-valued like the required flag; callers compare the returned text themselves.
     */
    public static void setLoginTwoFactorAuthExecuteDone(final Context c, final String v) {
        AppPreferences.putString(c, "login_two_factor_auth_execute_done", v);
    }

    public static String getLoginTwoFactorAuthExecuteDone(Context c) {
        return AppPreferences.getString(c, "login_two_factor_auth_execute_done");
    }

    public static void setPreDeepLinkInfoSejAgreementVersion(final Context c, final String name) {
        // Uses the same capital-L "pre_deepLink" spelling as the id and password keys; get and
        // clear must match it exactly.
        AppPreferences.putString(c, "pre_deepLink_info_sej_agreement_version", name);
    }

    public static String getPreDeepLinkInfoSejAgreementVersion(Context c) {
        return AppPreferences.getString(c, "pre_deepLink_info_sej_agreement_version");
    }

    public static void clearPreDeepLinkInfoSejAgreementVersion(Context c) {
        AppPreferences.remove(c, "pre_deepLink_info_sej_agreement_version");
    }

    public static void setPreDeepLinkInfoSevenIdVersion(final Context c, final String name) {
        // Same key spelling rule as the agreement version key above.
        AppPreferences.putString(c, "pre_deepLink_info_seven_id_version", name);
    }

    public static String getPreDeepLinkInfoSevenIdVersion(Context c) {
        return AppPreferences.getString(c, "pre_deepLink_info_seven_id_version");
    }

    public static void clearPreDeepLinkInfoSevenIdVersion(Context c) {
        AppPreferences.remove(c, "pre_deepLink_info_seven_id_version");
    }
}
