/*
 * Fetches the status JSON for the stored popinfo ID. The suffix, empty with the one-argument
 * constructor, is appended as-is after the resolved path, so it must carry its own query or path
 * syntax.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;

import org.json.JSONObject;

public class UsersStatusApiRequest extends ApiRequest<JSONObject>{
    private String suffix;

    public UsersStatusApiRequest(Context context){
        this(context, "");
    }

    public UsersStatusApiRequest(Context context, String suffix){
        super(context);
        PLog.d("UsersStatusApiRequest()");
        this.suffix = suffix;
    }

    @Override
    protected JSONObject loadData(Context context) throws IOException {
        String endpoint = String.format(UrlHelper.resolve(context, "https://users.service.example/api/3.0/users/status/android/%s/"), PopinfoStorage.getPopinfoId(context));

        return getJson(endpoint + suffix);
    }
}
