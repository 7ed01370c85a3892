/*
 * Sends a member id with a lastRuleAgreeDt value to the url_api_regist_user_rule_version endpoint
 * and decodes the reply into RegistUserRuleVersionResponse. The private constructor builds the
 * request model, and create starts the task with the caller's request code and returns it. The
 * base reads the model through getRequestModel. This task also overrides the base timeout, and no
 * one-time token is copied into its request.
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
import jp.co.sellalix.app.model.api.request.member.RegistUserRuleVersionRequest;
import jp.co.sellalix.app.model.api.response.member.RegistUserRuleVersionResponse;

/**
 * 個人情報同意版登録Task
 */
public class RegistUserRuleVersionTask extends AppCenterApiRequest<RegistUserRuleVersionRequest, RegistUserRuleVersionResponse> {

    private RegistUserRuleVersionRequest request;

    /**
     * Only context and listener reach the base; both the member id and the date string are kept in
     * the request model alone.
     */
    private RegistUserRuleVersionTask(@NonNull Context context, String memberId, String lastRuleAgreeDt, ApiResponseListener listener) {
        super(context, listener);
        initRequest(memberId, lastRuleAgreeDt);
    }

    public static RegistUserRuleVersionTask create(Context context, int requestCode, String memberId, String lastRuleAgreeDt,
                                                   ApiResponseListener listener) {

        RegistUserRuleVersionTask task = new RegistUserRuleVersionTask(context, memberId, lastRuleAgreeDt, listener);
        task.execute(requestCode);
        return task;

    }

    private void initRequest(String memberId, String lastRuleAgreeDt) {
        // lastRuleAgreeDt is passed through as a string with no parsing or format check in this
        // class.
        request = new RegistUserRuleVersionRequest(memberId, lastRuleAgreeDt);
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_regist_user_rule_version;
    }

    @Override
    protected RegistUserRuleVersionRequest getRequestModel() {
        return request;
    }

    @Override
    protected RegistUserRuleVersionResponse parseResponse(String json) {
        try {

            // Malformed JSON is logged and rethrown as the same JsonSyntaxException, while an
            // empty body gives null.
            return new Gson().fromJson(json, RegistUserRuleVersionResponse.class);

        } catch (JsonSyntaxException e) {

            Logger.logError(e);
            throw e;
        }
    }

    /**
     * Replaces the base timeout with 245 for this request only; the other tasks here that do not
     * override it keep the base value.
     */
    @Override
    protected int getTimeoutSeconds() {
        return 245;
    }

}
