/*
 * Sends a LINE link-info request for one user token to the AppCenter API and decodes the JSON
 * reply. The static create builds the instance, and the constructor fills the request model before
 * create calls execute with the caller's request id. The base class reaches the model, the URL
 * string resource and the parser through the overridden hooks, and any one-time token passed to
 * updateOmniToken is written into that same model.
 */
package app.api.line;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.line.requestLineLinkInfo;
import jp.co.sellalix.app.model.api.response.line.responseGetLineLinkInfo;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

public class GetLineLinkInfo extends AppCenterApiRequest<requestLineLinkInfo, responseGetLineLinkInfo> {
    /**
     * Built once in the constructor and returned by every getRequestModel call, so token updates
     * land in the object the hooks expose.
     */
    private requestLineLinkInfo request;

    private GetLineLinkInfo(@NonNull Context context, String userToken, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        buildRequest(userToken);
    }

    /**
     * The constructor has already assigned the request model, so the field is set before execute
     * is reached.
     */
    public static GetLineLinkInfo create(Context context, int requestId, String userToken, ApiResponseListener listener) {
        GetLineLinkInfo request = new GetLineLinkInfo(context, userToken, listener);
        request.execute(requestId);
        return request;
    }

    private void buildRequest(String userToken) {
        this.request = new requestLineLinkInfo(userToken);
    }

    @Override
    protected void updateOmniToken(String uniqueToken) {
        super.updateOmniToken(uniqueToken);
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected requestLineLinkInfo getRequestModel() {
        return request;
    }

    @Override
    protected responseGetLineLinkInfo parseResponse(String text) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(text, responseGetLineLinkInfo.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and then rethrown, so a malformed reply still surfaces as an exception rather
            // than a null result.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_line_link_info;
    }
}
