/*
 * Fetches the server time for this app and popinfo ID and stores it as the latest wakeup time.
 * loadData returns the JSON response, and saveData reads its time field.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch server timestamp
 */
public class TimestampApiRequest extends ApiRequest<JSONObject> {
    public TimestampApiRequest(Context context){
        super(context);
    }

    @Override
    protected void saveData(Context context, JSONObject data)throws SdkException {
        try {
            // A response without a time string throws JSONException, which is rethrown as
            // SdkException, and the stored value is kept.
            PopinfoStorage.putString(context, "popinfo_latest_wakeup_time", data.getString("time"));
        } catch (JSONException e) {
            throw new SdkException(e);
        }
    }

    @Override
    protected JSONObject loadData(Context context) throws IOException {
        String id = PopinfoStorage.getPopinfoId(context);
        String appId = AppConfig.getString(context, "POPINFO_APP_ID");
        String endPoint = "https://users.service.example/api/3.0/users/timestamp/android/%s/%s/";
        // The app ID fills the first path segment and the popinfo ID the second.
        return getJson(String.format(UrlHelper.resolve(context, endPoint), appId, id));
    }
}
