/*
 * Activates a popinfo ID on the server and stores the latest wakeup time it returns. loadData
 * posts with no body and keeps the reply in the response field, which storeWakeupTime then reads,
 * so storeWakeupTime must run only after the post.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivateApiRequest extends ApiRequest<Boolean>{
    private JSONObject response;
    private String popinfoId;

    public UserActivateApiRequest(Context context, String popinfoId){
        super(context);
        this.popinfoId = popinfoId;
    }

    private boolean storeWakeupTime(Context context) throws SdkException {
        try {
            // Returns true only when latest_wakeup_time is present; otherwise JSONException
            // becomes SdkException and nothing is stored.
            PopinfoStorage.putString(context, "popinfo_latest_wakeup_time", response.getString("latest_wakeup_time"));
        } catch (JSONException e) {
            throw new SdkException(e);
        }
        return true;
    }

    @Override
    protected Boolean loadData(Context context) throws IOException {
        String fmt = "https://users.service.example/api/3.0/users/id_activate/android/%s/%s/";
        String endpoint = String.format(UrlHelper.resolve(context, fmt), AppConfig.getString(context, "POPINFO_APP_ID"), popinfoId);
        response = postJsonDefault(endpoint, null);

        return storeWakeupTime(context);
    }
}
