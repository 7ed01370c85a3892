/*
 * Builds a JSON body from key/value pairs plus the stored latest wakeup time and posts it to a
 * per-device user update URL. The constructor merges the push, location, wifi and bluetooth flags
 * of this request into the previously stored snapshot. That snapshot is written to storage only
 * after postJson returns normally, so a failed request leaves the stored value unchanged. On an
 * ApiErrorException with code E22049, the request either broadcasts a time stamp request or clears
 * user state, depending on the constructor flag, then rethrows.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import jp.quavalor.popinfo.sdk.common.ConfigUtil;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.common.UpdateItem;
import jp.quavalor.popinfo.sdk.exception.ApiErrorException;
import jp.quavalor.popinfo.sdk.manager.PopinfoManager;

public class UsersUpdateRequest extends ApiRequest<JSONObject> {

    // エラー時に GET_TIME_STAMP をブロードキャストするか
    private boolean timeStampRequested = false;

    // 送信パラメータ
    private JSONObject params = new JSONObject();

    // 前回に送信した値
    private String oldSendValue;

    public UsersUpdateRequest(Context context, List<UpdateItem> inItems) throws JSONException {
        this(context, inItems, false);
    }

    /**
     * Items are put in list order, so a duplicate key keeps its last value. A null list sends only
     * latest_wakeup_time, which is put after the items and so overrides any item using that key.
     */
    public UsersUpdateRequest(Context context, List<UpdateItem> inItems, boolean doTimeStamp) throws JSONException {
        super(context);
        timeStampRequested = doTimeStamp;

        if (inItems != null) {
            for (UpdateItem item : inItems) {
                putParam(context, item.first, item.second);
            }
        }

        putLatestWakeupTime(context);
        saveSentValues(context, params);
    }

    /**
     * timeStampRequested stays false here, so an E22049 error clears user state.
     */
    public UsersUpdateRequest(Context context, String key, Object val) throws JSONException {
        super(context);
        putParam(context, key, val);

        putLatestWakeupTime(context);
        saveSentValues(context, params);
    }

    /**
     * ユーザー情報更新時にエラーが発生した場合の処理を行います。<br>
     * E22049の場合、タイムスタンプ取得が要求されていれば GET_TIME_STAMP をブロードキャストし、<br>
     * そうでなければユーザー状態をクリアします。
     */
    private void handleErrorCode(Context context, String errorCode)
    {
        PLog.e("UsersUpdateApiRequest errorCode: " + errorCode);
        // Error codes other than E22049 are only logged.
        if ("E22049".equals(errorCode)) {
            if (timeStampRequested) {
                ConfigUtil.sendBroadcastAction(context, "jp.quavalor.popinfo.sdk.action.GET_TIME_STAMP");
            } else {
                PopinfoManager.clearUserState(context);
            }
        }
    }

    /**
     * キーはそのまま送信パラメータに設定する
     *
     * @param key use as is.
     * @param value raw primitives or Object
     */
    void putParam(Context context, String key, Object value) throws JSONException {
        // With org.json, a null value removes the key rather than sending null.
        params.put(key, value);
    }

    void putLatestWakeupTime(Context context) throws JSONException
    {
        // An absent stored time is sent as the string "0"; a stored time is also sent as a string.
        String wakeUpTime = PopinfoStorage.getString(context, "popinfo_latest_wakeup_time");
        if (wakeUpTime == null) {
            wakeUpTime = "0";
        }
        params.put("latest_wakeup_time", wakeUpTime);
    }

    private void saveSentValues(Context context, JSONObject sentValue) throws JSONException
    {
        if (sentValue == null) {
            return;
        }

        // Flags present in this request overwrite the stored ones, and other stored entries are
        // kept. For example, stored {"push_enabled":true,"wifi_enabled":false} plus a request with
        // wifi_enabled true gives {"push_enabled":true,"wifi_enabled":true}. A stored string that
        // is not valid JSON makes the constructor throw JSONException.
        String currentOldSendValue = PopinfoStorage.getString(context, "popinfo_old_send_value");
        JSONObject newOldSendValue = new JSONObject();

        if (!TextUtils.isEmpty(currentOldSendValue)) {
            newOldSendValue = new JSONObject(currentOldSendValue);
        }

        if (sentValue.has("push_enabled")) {
            newOldSendValue.put("push_enabled", sentValue.get("push_enabled"));
        }

        if (sentValue.has("location_enabled")) {
            newOldSendValue.put("location_enabled", sentValue.get("location_enabled"));
        }

        if (sentValue.has("wifi_enabled")) {
            newOldSendValue.put("wifi_enabled", sentValue.get("wifi_enabled"));
        }

        if (sentValue.has("bluetooth_enabled")) {
            newOldSendValue.put("bluetooth_enabled", sentValue.get("bluetooth_enabled"));
        }

        // An empty snapshot serializes as "{}", so this value is never empty and loadData stores
        // it after every successful post.
        oldSendValue = newOldSendValue.toString();
    }

    @Override
    protected JSONObject loadData(Context context) throws IOException {
        String deviceToken = PopinfoStorage.getDeviceId(context);
        final String url = String.format(
                UrlHelper.resolveUrl(context, "https://users.popinfo.jp/api/3.0/users/update/android/%s/"),
                deviceToken);

        try {
            postJson(url, params);
            if (!TextUtils.isEmpty(oldSendValue)) {
                PopinfoStorage.putString(context, "popinfo_old_send_value", oldSendValue);
            }
        } catch (IOException e) {
            // Only ApiErrorException carries an error code to act on; every IOException is still
            // rethrown to the caller.
            if (e instanceof ApiErrorException) {
                ApiErrorException exc = (ApiErrorException) e;
                handleErrorCode(context, exc.getErrorCode());
            }
            throw e;
        }

        // The response is not parsed, so callers always receive null.
        return null;
   }
}
