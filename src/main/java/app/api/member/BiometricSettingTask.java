/*
 * Sends the member's biometric-authentication setting to the server. create builds the request
 * model from the token and flag, starts the task with the caller's request code and returns it.
 * The overrides give the base request class its URL resource, its body model and a Gson parser for
 * the reply.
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
import jp.co.sellalix.app.model.api.request.member.BiometricSettingRequest;
import jp.co.sellalix.app.model.api.response.member.BiometricSettingResponse;

/**
 * 生体認証利用設定更新Task
 */
public class BiometricSettingTask extends AppCenterApiRequest<BiometricSettingRequest, BiometricSettingResponse> {

    private BiometricSettingRequest request;

    private BiometricSettingTask(@NonNull Context context, String token, String biometricAuthFlg, ApiResponseListener listener) {
        super(context, listener, token);
        request = new BiometricSettingRequest(token, biometricAuthFlg);
    }

    /**
     * The task is already executing when it is returned, so callers keep it with putCallback for
     * a retry.
     */
    public static BiometricSettingTask create(Context context, int requestCode, String token, String biometricAuthFlg,
                                              ApiResponseListener listener) {
        BiometricSettingTask task = new BiometricSettingTask(context, token, biometricAuthFlg, listener);
        task.execute(requestCode);
        return task;
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        // The new one-time token goes both to the base class and into the request model.
        // getRequestModel returns this same object, so any later send carries the updated token.
        request.setOnetimeToken(otToken);
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_set_biometric_setting;
    }

    @Override
    protected BiometricSettingRequest getRequestModel() {
        return request;
    }

    @Override
    protected BiometricSettingResponse parseResponse(String json) {
        try {
            return new Gson().fromJson(json, BiometricSettingResponse.class);
        } catch (JsonSyntaxException e) {
            // A malformed reply is logged and then rethrown, so the failure still reaches whoever
            // called parseResponse.
            Logger.logError(e);
            throw e;
        }
    }
}
