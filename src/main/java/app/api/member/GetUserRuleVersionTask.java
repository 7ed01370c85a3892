/*
 * Sends a request that holds only a member id to the url_api_get_user_rule_version endpoint and
 * decodes the reply into GetUserRuleVersionResponse with Gson. The private constructor builds the
 * request model, and create builds the task, starts it with the caller's request code and returns
 * it. The base reads the model through getRequestModel.
 */
package app.api.member;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.member.GetUserRuleVersionRequest;
import jp.co.sellalix.app.model.api.response.member.GetUserRuleVersionResponse;

/**
 * 個人情報同意版取得Task
 */
public class GetUserRuleVersionTask extends AppCenterApiRequest<GetUserRuleVersionRequest, GetUserRuleVersionResponse> {

    private GetUserRuleVersionRequest request;

    private GetUserRuleVersionTask(@NonNull Context context, String memberId, ApiResponseListener listener) {
        // Unlike the tasks that pass memberId to the base, this one passes only context and
        // listener, so here the member id goes only into the request model.
        super(context, listener);
        initRequest(memberId);
    }

    public static GetUserRuleVersionTask create(Context context, int requestCode, String memberId, ApiResponseListener listener) {

        GetUserRuleVersionTask task = new GetUserRuleVersionTask(context, memberId, listener);
        task.execute(requestCode);
        return task;

    }

    private void initRequest(String memberId) {

        request = new GetUserRuleVersionRequest(memberId);

    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_user_rule_version;
    }

    @Override
    protected GetUserRuleVersionRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetUserRuleVersionResponse parseResponse(String json) {
        try {

            // A JsonSyntaxException from a malformed reply is logged and then rethrown unchanged,
            // so parsing never ends in silence with a half-built object.
            return new Gson().fromJson(json, GetUserRuleVersionResponse.class);

        } catch (JsonSyntaxException e) {

            Logger.logError(e);
            throw e;
        }
    }

}
