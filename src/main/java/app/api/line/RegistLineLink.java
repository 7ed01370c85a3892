/*
 * Registers a LINE link for a user token and an object id with the AppCenter API and decodes the
 * JSON reply. create constructs the instance, whose constructor builds the request model from both
 * values, and then calls execute with the caller's request id. The base class reaches the model,
 * URL resource and parser through the overridden hooks, and updateOmniToken copies each one-time
 * token it receives into the model.
 */
package app.api.line;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.line.requestRegistLineLink;
import jp.co.sellalix.app.model.api.response.line.responseRegistLineLink;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

public class RegistLineLink extends AppCenterApiRequest<requestRegistLineLink, responseRegistLineLink> {
    /**
     * Holds both the user token and the object id; assigned in the constructor and shared by
     * getRequestModel and updateOmniToken.
     */
    private requestRegistLineLink request;

    private RegistLineLink(@NonNull Context context, String userToken, String objectId, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        buildRequest(userToken, objectId);
    }

    public static RegistLineLink create(Context context, int requestId, String userToken, String objectId, ApiResponseListener listener) {
        RegistLineLink request = new RegistLineLink(context, userToken, objectId, listener);
        // execute runs only after the constructor has filled the request, so the hooks see a built
        // model.
        request.execute(requestId);
        return request;
    }

    private void buildRequest(String userToken, String objectId) {
        this.request = new requestRegistLineLink(userToken, objectId);
    }

    @Override
    protected void updateOmniToken(String uniqueToken) {
        super.updateOmniToken(uniqueToken);
        // The base handling runs first, then the same token is stored on the request model.
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected requestRegistLineLink getRequestModel() {
        return request;
    }

    @Override
    protected responseRegistLineLink parseResponse(String text) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(text, responseRegistLineLink.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and rethrown, so a parse failure is not turned into a silent null.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_set_line_link_regist;
    }
}
