/*
 * Builds and sends the request that resumes service use for an app member known by an external ID
 * and site code, with two optional agreement versions. createRequest only stores the values.
 * execute logs them with the ID masked, registers the callback and passes this object to the
 * asynchronous SDK call that reports the result.
 */
package jp.co.sellalix.app.api.mbaas.request;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.AppMemberExternalServiceResumeUsageOVO;

/**
 * 外部ID会員のサービス利用再開(アプリ会員)
 */
public class ExternalServiceResumeRequest extends OmniRequest<AppMemberExternalServiceResumeUsageOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    public static ExternalServiceResumeRequest createRequest(@NonNull String externalId, @NonNull String extIdSiteCd, String jigyoAgreementVer, String sevenIdAgreementVer) {
        // The versions may be null and are passed on unchanged.
        return new ExternalServiceResumeRequest(externalId, extIdSiteCd, jigyoAgreementVer, sevenIdAgreementVer);
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private String externalId;
    private String extIdSiteCd;
    private String jigyoAgreementVer;
    private String sevenIdAgreementVer;

    private ExternalServiceResumeRequest(@NonNull String externalId, @NonNull String extIdSiteCd, String jigyoAgreementVer, String sevenIdAgreementVer) {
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
        // A HashMap, so the order of the logged keys is not fixed.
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
     * サービス利用再開API 呼び出し
     * @param callback コールバック
     */
    public void execute(OmniResultCallback<AppMemberExternalServiceResumeUsageOVO> callback) {
        // The log entry and the callback registration both come before the SDK call.
        logRequestNone();
        setCallback(callback);
        // The arguments are laid out as in the external login call: the third is null, and the
        // agreement versions are fourth and fifth.
        MbaasMember.asyncServiceResumeUsageAppMemberExternal(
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
        return "外部ID会員サービス利用再開(アプリ会員)";
    }

}
