/*
 * Fetches the topics content for either a member or a guest. create builds the request and starts
 * it with the caller's request code. The request model carries the one-time token, the user id
 * from Popinfo and a user kind. The overrides give the base request class the URL resource, the
 * body and a Gson parser for the reply.
 */
package app.api.topics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.topics.GetTopixCntnsInfoRequest;
import jp.co.sellalix.app.model.api.response.topics.GetTopixCntnsInfoResponse;
import jp.quavalor.popinfo.sdk.Popinfo;

/**
 * トピックスコンテンツ情報取得Task
 */
public final class TopicsContentRequest extends AppCenterApiRequest<GetTopixCntnsInfoRequest, GetTopixCntnsInfoResponse> {

    private GetTopixCntnsInfoRequest request;

    /**
     * A member token selects user kind "0", no token the guest kind "1".
     */
    private TopicsContentRequest(@NonNull Context context, String onetimeToken, ApiResponseListener listener) {
        super(context, listener, onetimeToken);
        // The token is passed twice: as the body's token and as the test for the kind. For a guest
        // the token is null, so null is stored in the body and the kind is "1".
        request = new GetTopixCntnsInfoRequest(onetimeToken, Popinfo.getUserId(context), onetimeToken != null ? "0" : "1");
    }

    /**
     * The request is already executing when it is returned.
     */
    public static TopicsContentRequest create(Context context, int requestCode, String onetimeToken, ApiResponseListener listener) {
        TopicsContentRequest task = new TopicsContentRequest(context, onetimeToken, listener);
        task.execute(requestCode);
        return task;
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        // The token is stored in the request model so that the body returned by getRequestModel
        // matches the token the base class was just given.
        request.setOnetimeToken(otToken);
    }

    @Override
    protected GetTopixCntnsInfoRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetTopixCntnsInfoResponse parseResponse(String json) {
        try {
            return new Gson().fromJson(json, GetTopixCntnsInfoResponse.class);
        } catch (JsonSyntaxException e) {
            // The exception is logged and then rethrown, not swallowed, so a bad reply never comes
            // back as a null response.
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_topix_cntns_info;
    }
}
