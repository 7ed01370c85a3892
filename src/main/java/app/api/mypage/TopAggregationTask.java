/*
 * Builds one TopAggregationRequest from a member id, a password, a phone number and a list of
 * ContentTypeInfo, and sends it to the url_api_get_app_top_topaggregation endpoint. The reply is
 * decoded into TopAggregationResponse. The request model is the single shared state:
 * getRequestModel hands it to the base, and updateOmniToken writes the one-time token into it. The
 * constructor is public, so a task can be built without starting it; only create calls execute.
 */
package app.api.mypage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.mypage.ContentTypeInfo;
import jp.co.sellalix.app.model.api.request.mypage.TopAggregationRequest;
import jp.co.sellalix.app.model.api.response.mypage.TopAggregationResponse;

public class TopAggregationTask extends AppCenterApiRequest<TopAggregationRequest, TopAggregationResponse> {

    /**
     * Built in the constructor and changed later only by updateOmniToken.
     */
    private TopAggregationRequest request;

    /**
     * Public, unlike the news and manage tasks, so building the task this way does not start it;
     * execute must still be called.
     */
    public TopAggregationTask(@NonNull Context context, String memberId, String memberPassword, String telNumber, List<ContentTypeInfo> listContentType, ApiResponseListener listener) {
        super(context, listener, memberId);
        // The list reference is handed to the request as is; this class makes no copy and does no
        // null or empty check.
        initRequest(memberId, memberPassword, telNumber, listContentType);
    }

    public static TopAggregationTask create(Context context, int requestCode, String memberId, String memberPassword, String telNumber, List<ContentTypeInfo> listContentType, ApiResponseListener listener) {

        TopAggregationTask task = new TopAggregationTask(context, memberId, memberPassword, telNumber, listContentType, listener);
        task.execute(requestCode);

        return task;

    }

    private void initRequest(String memberId, String memberPassword, String telNumber, List<ContentTypeInfo> listContentType) {

        request = new TopAggregationRequest(memberId, memberPassword, telNumber, listContentType);

    }

    /**
     * The base gets the token first, then it is stored in the request model that getRequestModel
     * returns.
     */
    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        request.setOnetimeToken(otToken);
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_app_top_topaggregation;
    }


    @Override
    protected TopAggregationRequest getRequestModel() {
        return request;
    }

    @Override
    protected TopAggregationResponse parseResponse(String json) {
        try {

            // On malformed JSON the error is logged and rethrown; empty input yields null.
            return new Gson().fromJson(json, TopAggregationResponse.class);

        } catch (JsonSyntaxException e) {

            Logger.logError(e);
            throw e;
        }
    }
}
