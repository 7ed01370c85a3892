/*
 * Sends a logout registration to the AppCenter API, pairing the user token with the user id that
 * the Popinfo SDK reports for the context. create throws CenterLogoutException when either value
 * is null and otherwise calls execute. The base class reaches the request model, URL resource,
 * parser and timeout through the overridden hooks. Network errors are routed to the stored
 * listener as a plain response error.
 */
package app.api.login;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.exception.CenterLogoutException;
import jp.co.sellalix.app.model.api.request.login.RegistLogoutRequest;
import jp.co.sellalix.app.model.api.response.login.RegistLogoutResponse;
import jp.quavalor.popinfo.sdk.Popinfo;

public class RegistLogout extends AppCenterApiRequest<RegistLogoutRequest, RegistLogoutResponse> {

    /**
     * Separate copy of the listener given to super, used by notifyNetworkError; it may be null.
     */
    private ApiResponseListener responseListener;
    private RegistLogoutRequest request;

    private RegistLogout(@NonNull Context context, String userToken, String objectId, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        buildRequest(userToken, objectId);
        responseListener = listener;
    }

    public static RegistLogout create(Context context, int requestId, String userToken, ApiResponseListener listener) throws CenterLogoutException {
        // The instance is built before the null check, so on the throwing path it exists but
        // execute is never called on it.
        RegistLogout request = new RegistLogout(context, userToken, Popinfo.getUserId(context), listener);

        // A null token or a null Popinfo id aborts with CenterLogoutException before execute is
        // reached.
        if(userToken == null || Popinfo.getUserId(context) == null) {
            //  強制ログアウト
            throw new CenterLogoutException();
        }

        request.execute(requestId);
        return request;
    }

    private void buildRequest(String userToken, String objectId) {
        // The third request field is always passed as null here.
        this.request = new RegistLogoutRequest(userToken, objectId, null);
    }

    @Override
    protected void notifyNetworkError(int requestId) {
        if (null == responseListener) {
            return;
        }

        // Reported as an ordinary error with status code 0 and null info and exception; with no
        // listener the error is dropped.
        responseListener.onResponseError(requestId, 0, null, null);
    }

    @Override
    protected void updateOmniToken(String uniqueToken) {
        super.updateOmniToken(uniqueToken);
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected RegistLogoutRequest getRequestModel() {
        return request;
    }

    @Override
    protected RegistLogoutResponse parseResponse(String text) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(text, RegistLogoutResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_regist_logout;
    }

    @Override
    protected int getTimeoutSeconds() {
        // Overrides the timeout hook with 245 seconds for this request.
        return 245;
    }
}
