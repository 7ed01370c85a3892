/*
 * Builds and sends the login request for an app member known by an external ID and site code, with
 * two optional agreement version strings. The static factories only store these values in private
 * fields, and nothing is sent until execute runs. execute logs the values with the ID masked,
 * registers the caller's callback and passes this object to the asynchronous SDK call as the
 * receiver of the result.
 */
package jp.co.sellalix.app.api.mbaas.request;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.AppMemberExLoginOVO;

/**
 * 外部IDログイン(アプリ会員)
 */
public class ExLoginApi extends OmniRequest<AppMemberExLoginOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    public static ExLoginApi create(@NonNull String externalId, @NonNull String extIdSiteCd) {
        // With only the ID and site code given, both agreement versions are null and are logged
        // and sent as null.
        return new ExLoginApi(externalId, extIdSiteCd, null, null);
    }

    /**
     * This factory, createWithVersions and createRequest take the same four arguments and build
     * the same request.
     */
    public static ExLoginApi create(@NonNull String externalId, @NonNull String extIdSiteCd, String jigyoAgreementVer, String sevenIdAgreementVer) {
        return new ExLoginApi(externalId, extIdSiteCd, jigyoAgreementVer, sevenIdAgreementVer);
    }

    public static ExLoginApi createWithVersions(@NonNull String externalId, @NonNull String extIdSiteCd, String jigyoAgreementVer, String sevenIdAgreementVer) {
        return new ExLoginApi(externalId, extIdSiteCd, jigyoAgreementVer, sevenIdAgreementVer);
    }

    public static ExLoginApi createRequest(@NonNull String externalId, @NonNull String extIdSiteCd, String jigyoAgreementVer, String sevenIdAgreementVer) {
        return new ExLoginApi(externalId, extIdSiteCd, jigyoAgreementVer, sevenIdAgreementVer);
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private String externalId;
    private String extIdSiteCd;
    /**
     * Either agreement version may be null; nothing here checks or changes it.
     */
    private String jigyoAgreementVer;
    private String sevenIdAgreementVer;

    private ExLoginApi(@NonNull String externalId, @NonNull String extIdSiteCd, String jigyoAgreementVer, String sevenIdAgreementVer) {
        this.externalId = externalId;
        this.extIdSiteCd = extIdSiteCd;
        this.jigyoAgreementVer = jigyoAgreementVer;
        this.sevenIdAgreementVer = sevenIdAgreementVer;
    }

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void logRequestNone() {
        // A HashMap, so the order of the keys in the log line is not fixed.
        Map<String, String> logMap = new HashMap<>();
        // 認証情報はログに出さない
        logMap.put("id", "****");
        // The site code and both versions are logged as given, null values included.
        logMap.put("extIdSiteCd", extIdSiteCd);
        logMap.put("jigyoCompanyAppAgreementVer", jigyoAgreementVer);
        logMap.put("sevenidMmbrAgreementVer", sevenIdAgreementVer);
        Logger.logWithTag(requestLogPrefix(), logMap);
    }

    /**
     * 外部IDログインAPI 呼び出し
     * @param callback コールバック
     */
    public void execute(OmniResultCallback<AppMemberExLoginOVO> callback) {
        // Logging comes first and the callback is registered before the request is handed to the
        // SDK.
        logRequestNone();
        setCallback(callback);
        // The third SDK argument is always null here, and this object is passed last as the
        // receiver of the result.
        MbaasMember.asyncLoginExternalAppMember(
                externalId,
                extIdSiteCd,
                null,
                jigyoAgreementVer,
                sevenIdAgreementVer,
                this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() {
        return "外部IDログイン(アプリ会員)";
    }

}
