/*
 * Builds one GetManageRequest from a member id, two auth codes and a month value, and has the
 * AppCenterApiRequest base send it as soon as create runs. The base reads the request model
 * through getRequestModel, and updateOmniToken changes that same object, so a token given before
 * sending ends up in the sent model. The endpoint comes from a string resource, and replies are
 * decoded into GetManageResponse with Gson. The error, gateway-error, network-error and success
 * hooks only hand off to the base.
 */
package app.api.manage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.GwCommonInfo;
import jp.co.sellalix.app.model.api.request.manage.GetManageRequest;
import jp.co.sellalix.app.model.api.response.manage.GetManageResponse;

import sinm.oc.mz.exception.MbaasException;

public class GetManageTask extends AppCenterApiRequest<GetManageRequest, GetManageResponse> {

    /**
     * Assigned once in the constructor and never replaced; it is the object that later receives
     * the one-time token.
     */
    private GetManageRequest request;

    /**
     * Private, so callers must use create, which also starts the request; memberId goes both to
     * the base constructor and into the request model.
     */
    private GetManageTask(@NonNull Context context, String memberId, String authCode, String subAuthCode, String manageYm, ApiResponseListener listener) {

        super(context, listener, memberId);
        initRequest(memberId, authCode, subAuthCode, manageYm);

    }

    public static GetManageTask create(Context context, int requestCode,
                                       String memberId, String authCode, String subAuthCode, String rirekiMonth, ApiResponseListener listener) {

        // The month argument is named rirekiMonth here and manageYm in the constructor; it becomes
        // the fourth request field.
        GetManageTask task = new GetManageTask(context, memberId, authCode, subAuthCode, rirekiMonth, listener);
        task.execute(requestCode);
        return task;

    }

    private void initRequest(String memberId, String authCode, String subAuthCode, String rirekiMonth) {
        request = new GetManageRequest(memberId, authCode, subAuthCode, rirekiMonth);
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_manage;
    }

    /**
     * Only hands off to the base, as do onGwError, notifyNetworkError and onSuccess below, so this
     * task handles replies exactly as the base does.
     */
    @Override
    protected void onError(int requestCode, int httpStatusCode, CommonInfo errorResponse, MbaasException exception) {
        super.onError(requestCode, httpStatusCode, errorResponse, exception);
    }

    @Override
    protected void onGwError(int requestCode, int httpStatusCode, GwCommonInfo errorResponse, MbaasException exception) {
        super.onGwError(requestCode, httpStatusCode, errorResponse, exception);
    }

    @Override
    protected void notifyNetworkError(int requestCode) {
        super.notifyNetworkError(requestCode);
    }

    /**
     * Passes the token to the base first and then copies it into the request model, so the body
     * returned by getRequestModel carries the same token.
     */
    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        request.setOnetimeToken(otToken);
    }

    @Override
    protected GetManageRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetManageResponse parseResponse(String json) {
        // Uses a new Gson on each call; malformed JSON is logged and the same JsonSyntaxException
        // is rethrown, so the caller still sees the failure, while empty input gives null rather
        // than an exception.
        try {

            return new Gson().fromJson(json, GetManageResponse.class);

        } catch (JsonSyntaxException e) {

            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected void onSuccess(int requestCode, int httpStatusCode, GetManageResponse response) {
        super.onSuccess(requestCode, httpStatusCode, response);
    }

}
