/*
 * Registers the user's consent to two agreement versions through the app-center API. The private
 * constructor builds a request model from both versions, and newInstance executes it at once. The
 * error, gateway-error, network-error and success overrides only call the superclass, so results
 * and failures take the inherited path. Each token from updateOmniToken is copied into the model,
 * and replies are parsed with Gson, with parse errors logged and rethrown.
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
import jp.co.sellalix.app.model.api.request.paymentAgreement.RegisterAgreementRequest;
import jp.co.sellalix.app.model.api.response.paymentAgreement.RegisterAgreementResponse;

import sinm.oc.mz.exception.MbaasException;

public class RegisterAgreementCall extends AppCenterApiRequest<RegisterAgreementRequest, RegisterAgreementResponse> {

    /**
     * Carries both agreement versions and, after a token update, the one-time token.
     */
    private RegisterAgreementRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param kosyaAppAgreementVer
     * @param sevenIdAgreementVer
     * @param listener
     */
    private RegisterAgreementCall(@NonNull Context context, String kosyaAppAgreementVer, String sevenIdAgreementVer, ApiResponseListener listener) {
        // The first agreement version fills the superclass slot that other app-center calls use
        // for a client id; the second version reaches only the model.
        super(context, listener, kosyaAppAgreementVer);
        // Both versions are stored unchanged; null values are not rejected here.
        buildRequest(kosyaAppAgreementVer, sevenIdAgreementVer);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param kosyaAppAgreementVer
     * @param sevenIdAgreementVer
     * @param listener
     * @return
     */
    public static RegisterAgreementCall newInstance(Context context, int requestCode, String kosyaAppAgreementVer, String sevenIdAgreementVer, ApiResponseListener listener) {
        // Construction and execute happen together, so the call is already sent when the caller
        // receives it.
        RegisterAgreementCall instance = new RegisterAgreementCall(context, kosyaAppAgreementVer, sevenIdAgreementVer, listener);

        // API呼び出し
        instance.execute(requestCode);
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param kosyaAppAgreementVer
     * @param sevenIdAgreementVer
     */
    private void buildRequest(String kosyaAppAgreementVer, String sevenIdAgreementVer) {
        // The versions keep their order: kosyaAppAgreementVer first, then sevenIdAgreementVer.
        request = new RegisterAgreementRequest(kosyaAppAgreementVer, sevenIdAgreementVer);
    }


    @Override
    protected void onError(int requestCode, int apiErrorId, CommonInfo errInfo, MbaasException e) {
        // Only delegates, so API errors reach the listener exactly as the superclass reports them.
        super.onError(requestCode, apiErrorId, errInfo, e);
    }

    @Override
    protected void onGwError(int requestCode, int errorIndex, GwCommonInfo gwCommonInfo, MbaasException e) {
        // Gateway errors go straight to the superclass.
        super.onGwError(requestCode, errorIndex, gwCommonInfo, e);
    }

    @Override
    protected void notifyNetworkError(int requestCode) {
        // Network errors go straight to the superclass.
        super.notifyNetworkError(requestCode);
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Copies the new token into the model after the superclass has stored it.
        request.setOnetimeToken(token);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected RegisterAgreementRequest getRequestModel() {
        // The same model instance is returned each time, so it carries the latest token.
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected RegisterAgreementResponse parseResponse(String responseBody) {
        RegisterAgreementResponse response;
        try {
            // A null body gives a null result; a malformed body throws.
            response = new Gson().fromJson(responseBody, RegisterAgreementResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // Logged, then rethrown unchanged.
            throw e;
        }
        return response;
    }

    @Override
    protected void onSuccess(int requestCode, int responseCode, RegisterAgreementResponse result) {
        // Success goes to the listener through the superclass only.
        super.onSuccess(requestCode, responseCode, result);
    }

    @Override
    protected int getUrlResId() {
        // Endpoint resource for agreement registration.
        return R.string.url_api_register_agreement;
    }
}
