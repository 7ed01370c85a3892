/*
 * Registers the temporary popinfo ID for this app and returns the popinfo ID the server assigns.
 * The body, built once in the constructor, carries the stored creation value as id_created.
 * loadData posts it to a URL keyed by the app ID and the temporary ID.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Temporary register popinfo ID.
 */
public class UserRegisterApiRequest extends ApiRequest<String> {
    private JSONObject body;

    public UserRegisterApiRequest(Context context) throws JSONException {
        super(context);
        initBody(context);
    }

    private void initBody(Context context) throws JSONException {
        body = new JSONObject();
        body.put("id_created", PopinfoStorage.getString(context, "popinfo_id_created"));
    }

    @Override
    protected String loadData(Context context)throws IOException {
        String fmt = "https://users.service.example/api/3.0/users/id_register/android/%s/%s/";
        String endpoint = String.format(UrlHelper.resolve(context, fmt), AppConfig.getString(context, "POPINFO_APP_ID"), PopinfoStorage.getTemporaryPopinfoId(context));
        JSONObject response = postJsonDefault(endpoint, body);

        try {
            if (PLog.isDebugSdk(context)) {
                // The server may answer with an ID different from the temporary one and flag
                // conflicted. This is logged only when SDK debug logging is on, and the returned
                // ID is used either way.
                if (response.optBoolean("conflicted", false)) {
                    PLog.i("popinfo ID conflict!!! temp popinfo ID=" + PopinfoStorage.getTemporaryPopinfoId(context) + " responsed popinfo ID=" + response.getString("popinfo_id"));
                }
            }
            // A response without popinfo_id throws JSONException, which is rethrown as
            // SdkException.
            return response.getString("popinfo_id");
        } catch (JSONException e) {
            throw new SdkException(e);
        }
    }
}
