/*
 * Fetches a payment agreement by version from the app-center API. The private constructor builds
 * the request model from the version, and newInstance executes it immediately. The error,
 * gateway-error, network-error and success overrides each call the superclass and do nothing else,
 * so the behaviour is the inherited one. updateOmniToken also copies each token into the model,
 * and the reply is parsed with Gson.
 */
package app.payment.agreement;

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
import jp.co.sellalix.app.model.api.request.paymentAgreement.GetAgreementRequest;
import jp.co.sellalix.app.model.api.response.paymentAgreement.GetAgreementResponse;

import sinm.oc.mz.exception.MbaasException;

public class GetAgreementCall extends AppCenterApiRequest<GetAgreementRequest, GetAgreementResponse> {

    /**
     * Holds the agreement version, and the token once updateOmniToken sets it.
     */
    private GetAgreementRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param agreementVersion
     * @param listener
     */
    private GetAgreementCall(@NonNull Context context, String agreementVersion, ApiResponseListener listener) {
        // The agreement version goes into the superclass slot that the other app-center calls fill
        // with a client id.
        super(context, listener, agreementVersion);
        buildRequest(agreementVersion);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param agreementVersion
     * @param listener
     * @return
     */
    public static GetAgreementCall newInstance(Context context, int requestCode, String agreementVersion, ApiResponseListener listener) {
        // Starts the call before returning.
        GetAgreementCall instance = new GetAgreementCall(context, agreementVersion, listener);

        // API呼び出し
        instance.execute(requestCode);
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param agreementVersion
     */
    private void buildRequest(String agreementVersion) {
        request = new GetAgreementRequest(agreementVersion);
    }


    @Override
    protected void onError(int requestCode, int apiErrorId, CommonInfo errInfo, MbaasException e) {
        // Delegates straight to the superclass; error reporting is unchanged.
        super.onError(requestCode, apiErrorId, errInfo, e);
    }

    @Override
    protected void onGwError(int requestCode, int errorIndex, GwCommonInfo gwCommonInfo, MbaasException e) {
        // Gateway errors are likewise handled only by the superclass.
        super.onGwError(requestCode, errorIndex, gwCommonInfo, e);
    }

    @Override
    protected void notifyNetworkError(int requestCode) {
        // Network failures use the inherited notification.
        super.notifyNetworkError(requestCode);
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Keeps the model's one-time token in step with the superclass token.
        request.setOnetimeToken(token);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected GetAgreementRequest getRequestModel() {
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected GetAgreementResponse parseResponse(String responseBody) {
        GetAgreementResponse response;
        try {
            // Malformed JSON throws JsonSyntaxException, and the catch below logs and rethrows it.
            response = new Gson().fromJson(responseBody, GetAgreementResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            throw e;
        }
        return response;
    }

    @Override
    protected void onSuccess(int requestCode, int responseCode, GetAgreementResponse result) {
        // Passes the parsed result through to the inherited success handling.
        super.onSuccess(requestCode, responseCode, result);
    }

    @Override
    protected int getUrlResId() {
        // Endpoint resource for reading the agreement.
        return R.string.url_api_get_agreement;
    }
}
