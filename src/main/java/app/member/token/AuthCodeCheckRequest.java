/*
 * Wraps the app-member auth-code check call. create copies the auth access key and the entered
 * code into one request object. checkAuthCode logs that object, stores the caller's callback on
 * the base class, and passes the request with this instance as the SDK callback to
 * EcMemberService. The answer later comes back through the base class's onComplete. The request
 * object is built once in the constructor and nothing here changes it afterwards.
 */
package app.member.token;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.io.AppMemberAuthCodeCheckIVO;
import sinm.oc.mz.bean.member.io.AppMemberAuthCodeCheckOVO;
import sinm.oc.mz.exception.MbaasParamException;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

/**
 * WAPI_OMZ0004_045_アプリ会員認証コード確認
 */
public class AuthCodeCheckRequest extends OmniRequest<AppMemberAuthCodeCheckOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    /**
     * インスタンス生成
     * @param authAccessKey 認証アクセスキー
     * @param inputAuthCode 入力された認証コード
     * @return インスタンス
     */
    public static AuthCodeCheckRequest create(String authAccessKey, String inputAuthCode) {
        return new AuthCodeCheckRequest(authAccessKey, inputAuthCode);
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private AppMemberAuthCodeCheckIVO request;

    /**
     * Both values go into the request object before any call. The log lines beside them print only
     * a mask, never the key or the code.
     */
    private AuthCodeCheckRequest(String authAccessKey, String inputAuthCode) {
        this.request = new AppMemberAuthCodeCheckIVO();
        Logger.logInfo(AuthCodeCheckRequest.class.getSimpleName() + " test001 RegistLightMemberConfirmAuthCode authAccessKey:****");
        Logger.logInfo(AuthCodeCheckRequest.class.getSimpleName() + " test001 RegistLightMemberConfirmAuthCode inputAuthCode:****");
        this.request.setAuthAccessKey(authAccessKey);
        this.request.setAuthCode(inputAuthCode);
    }

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void logRequestNone() {
        Logger.logWithTag(requestLogPrefix(), request);
    }

    /**
     * 認証コード確認API 呼び出し
     * @param callback コールバック
     */
    public void checkAuthCode(OmniResultCallback<AppMemberAuthCodeCheckOVO> callback) {
        // The callback is stored before the service call because the base class's onComplete drops
        // a result when no callback is stored. If the service rejects the parameters with
        // MbaasParamException, the error is only logged and the callback is never invoked, so the
        // caller gets no result.
        try {
            logRequestNone();
            setCallback(callback);
            EcMemberService.checkAppMemberAuthCode(request, this);
        } catch (MbaasParamException e) {
            Logger.logDebug("omniSDK Exception requestID: "+e.getRequestId());
            Logger.logDebug("test001 omniSDK Exception requestID: " + e.getRequestId());
            Logger.logError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() {
        return "WAPI_OMZ0004_045_アプリ会員認証コード確認";
    }

}
