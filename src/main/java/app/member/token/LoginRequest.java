/*
 * Holds the fields for an app-member login and passes them to MbaasMember's asynchronous login,
 * with this instance as the SDK callback. The constructor only stores values. login first writes a
 * masked log entry, then stores the callback, then starts the call. The answer comes back through
 * the base class's onComplete.
 */
package app.member.token;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;

/**
 * MAPI_OMZ0005_007 アプリ会員ログイン
 */
public class LoginRequest extends OmniRequest<AppMemberLoginOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    public static LoginRequest create(@NonNull String sevenAndId, @NonNull String password, String kosyaAgreementVer, String sevenIdAgreementVer, String twoFactorKey, String fingerprintKey, String state) {
        return new LoginRequest(sevenAndId, password, kosyaAgreementVer, sevenIdAgreementVer, twoFactorKey, fingerprintKey, state);
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private String sevenAndId;
    private String password;
    private String twoFactorKey;
    private String kosyaAgreementVer;
    private String sevenIdAgreementVer;
    private String state;
    private String fingerprintKey;

    /**
     * Stores the arguments as given, with no checks. The optional ones may be null and are passed
     * on unchanged.
     */
    private LoginRequest(@NonNull String sevenAndId, @NonNull String password, String kosyaAgreementVer, String sevenIdAgreementVer, String twoFactorKey, String fingerprintKey, String state) {
        this.sevenAndId = sevenAndId;
        this.password = password;
        Logger.logInfo(LoginRequest.class.getSimpleName() + " test001 twoFactorAuthOnetimeKey:****");
        this.twoFactorKey = twoFactorKey;
        this.kosyaAgreementVer = kosyaAgreementVer;
        this.sevenIdAgreementVer = sevenIdAgreementVer;
        this.state = state;
        this.fingerprintKey = fingerprintKey;
    }

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void logRequestNone() {
        // A fresh map is built for each log entry so that secrets can be replaced by a mask. The
        // password, the two-factor key and the fingerprint key never reach the log, while the ID,
        // both agreement versions and state are logged as they are.
        Map<String, String> logMap = new HashMap<>();
        logMap.put("sevenAndId", sevenAndId);
        // 認証情報はログに出さない
        logMap.put("password", "****");
        logMap.put("twoFactorAuthOnetimeKey", "****");
        logMap.put("kosyaAppAgreementVer", kosyaAgreementVer);
        logMap.put("sevenIdAgreementVer", sevenIdAgreementVer);
        logMap.put("fingerprintKey", "****");
        logMap.put("state", state);
        Logger.logWithTag(requestLogPrefix(), logMap);
    }

    /**
     * ログインAPI 呼び出し
     * @param callback コールバック
     */
    public void login(OmniResultCallback<AppMemberLoginOVO> callback) {
        // Unlike the EcMemberService wrappers, this method catches nothing, so anything the SDK
        // call throws reaches the caller.
        logRequestNone();
        setCallback(callback);
        // The SDK takes the arguments in a different order from the factory: the two-factor key,
        // fingerprint key and state come before the two agreement versions. Swapping positions
        // here would send values into the wrong fields.
        MbaasMember.asyncLoginAppMember(
                sevenAndId,
                password,
                twoFactorKey,
                fingerprintKey,
                state,
                kosyaAgreementVer,
                sevenIdAgreementVer,
                this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() {
        return "MAPI_OMZ0005_007 アプリ会員ログイン";
    }

}
