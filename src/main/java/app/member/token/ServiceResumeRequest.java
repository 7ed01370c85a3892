/*
 * Holds the credentials for resuming an app member's service use and passes them to MbaasMember's
 * asynchronous resume call, with this instance as the SDK callback. The two factories differ only
 * in the two-factor key: create leaves it as an empty string and createWithTwoFactorKey stores the
 * given key. resumeUsage logs a masked view of the fields, stores the callback and starts the
 * call. The result comes back through the base class's onComplete.
 */
package app.member.token;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.AppMemberServiceResumeUsageOVO;

/**
 * WAPI_OMZ0005_014 アプリ会員サービス再開
 */
public class ServiceResumeRequest extends OmniRequest<AppMemberServiceResumeUsageOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    public static ServiceResumeRequest create(@NonNull String sevenAndId, @NonNull String password, String kosyaAgreementVer, String sevenIdAgreementVer) {
        return new ServiceResumeRequest(sevenAndId, password, kosyaAgreementVer, sevenIdAgreementVer);
    }

    public static ServiceResumeRequest createWithTwoFactorKey(@NonNull String sevenAndId, @NonNull String password, String kosyaAgreementVer, String sevenIdAgreementVer, String twoFactorKey) {
        return new ServiceResumeRequest(sevenAndId, password, kosyaAgreementVer, sevenIdAgreementVer, twoFactorKey);
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private String sevenAndId;
    private String password;
    private String twoFactorKey;
    private String kosyaAgreementVer;
    private String sevenIdAgreementVer;

    private ServiceResumeRequest(@NonNull String sevenAndId, @NonNull String password, String kosyaAgreementVer, String sevenIdAgreementVer) {
        this.sevenAndId = sevenAndId;
        this.password = password;
        // An empty string, not null, is stored when no key is given, so this path always hands the
        // SDK a non-null key argument.
        this.twoFactorKey = "";
        this.kosyaAgreementVer = kosyaAgreementVer;
        this.sevenIdAgreementVer = sevenIdAgreementVer;
    }

    /**
     * The key is stored as given and may be null here.
     */
    private ServiceResumeRequest(@NonNull String sevenAndId, @NonNull String password, String kosyaAgreementVer, String sevenIdAgreementVer, String twoFactorKey) {
        this.sevenAndId = sevenAndId;
        this.password = password;
        this.twoFactorKey = twoFactorKey;
        this.kosyaAgreementVer = kosyaAgreementVer;
        this.sevenIdAgreementVer = sevenIdAgreementVer;
    }

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    @Override
    protected void logRequestNone() {
        // The password and the two-factor key are always replaced by a mask, so neither reaches
        // the log. This map has no fingerprint entry.
        Map<String, String> logMap = new HashMap<>();
        logMap.put("sevenAndId", sevenAndId);
        // 認証情報はログに出さない
        logMap.put("password", "****");
        logMap.put("twoFactorAuthOnetimeKey", "****");
        logMap.put("kosyaAppAgreementVer", kosyaAgreementVer);
        logMap.put("sevenIdAgreementVer", sevenIdAgreementVer);
        Logger.logWithTag(requestLogPrefix(), logMap);
    }

    /**
     * サービス再開API呼び出し
     * @param callback コールバック
     */
    public void resumeUsage(OmniResultCallback<AppMemberServiceResumeUsageOVO> callback) {
        // Nothing is caught here, so exceptions from the SDK call reach the caller.
        logRequestNone();
        setCallback(callback);
        // The fourth argument is a fixed empty string, and the two agreement versions follow it.
        // Keep this argument order when changing the call.
        MbaasMember.asyncServiceResumeUsageAppMember(
                sevenAndId,
                password,
                twoFactorKey,
                "",
                kosyaAgreementVer,
                sevenIdAgreementVer,
                this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() {
        return "WAPI_OMZ0005_014 アプリ会員サービス利用再開";
    }

}
