/*
 * Sends an app-member auth-code issue request for one delivery-confirmation mail address through
 * EcMemberService, and this task is passed in as the listener for the asynchronous reply.
 * Instances come only from create, which fills the request body once in the private constructor.
 * issue then logs the body, registers the caller's callback and starts the service call, in that
 * order. A MbaasParamException raised while starting the call is logged and swallowed, so issue
 * itself never throws it.
 */
package app.member.token;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.io.AppMemberAuthCodeIssueIVO;
import sinm.oc.mz.bean.member.io.AppMemberAuthCodeIssueOVO;
import sinm.oc.mz.exception.MbaasParamException;

public class AppMemberAuthCodeIssueTask extends OmniRequest<AppMemberAuthCodeIssueOVO> {
    /**
     * Request body filled once in the constructor and shared by the log output and the service
     * call.
     */
    private AppMemberAuthCodeIssueIVO request = new AppMemberAuthCodeIssueIVO();

    /**
     * コンストラクタ
     * @param mailAddressForDeliveryConfirm
     */
    private AppMemberAuthCodeIssueTask(String mailAddressForDeliveryConfirm) {
        Logger.logInfo(AppMemberAuthCodeIssueTask.class.getSimpleName() + " test001 RegistLightMemberGetAuthCode sevenAndId:"+mailAddressForDeliveryConfirm);

        request.setMailAddressForDeliveryConfirm(mailAddressForDeliveryConfirm);
    }

    /**
     * インスタンス生成
     * @param mailAddressForDeliveryConfirm
     * @return
     */
    public static AppMemberAuthCodeIssueTask create(String mailAddressForDeliveryConfirm) {
        return new AppMemberAuthCodeIssueTask(mailAddressForDeliveryConfirm);
    }

    /**
     * リクエスト内容のログ出力
     */
    @Override
    protected void logRequestNone() {
        Logger.logWithTag(requestLogPrefix(), request);
    }

    /**
     * アプリ会員認証コード発行を実行する
     * @param callback
     */
    public void issue(OmniResultCallback<AppMemberAuthCodeIssueOVO> callback) {

        try {
            // 例外時のリクエスト内容も出力されるようにしておく
            logRequestNone();
            // Set before the service call starts, so any reply delivered through this listener
            // already finds the caller's callback.
            setCallback(callback);

            // API 呼び出し
            EcMemberService.issueAppMemberAuthCode(request, this);

        } catch (MbaasParamException e) {
            // The failing request's ID goes to debug output, and then the exception goes to the
            // error log; nothing is rethrown, so the callback set above gets nothing from this
            // path.
            String message = "omniSDK Exception requestID: " + e.getRequestId();
            Logger.logDebug(message);
            String finalMessage = "";
            finalMessage += "test001 ";
            finalMessage +=  message;
            Logger.logDebug(finalMessage);
            Logger.logError(e);
        }
    }

    @Override
    public String getApiTitle() {
        // Fixed API title handed back to the inherited request handling.
        return "WAPI_OMZ0004_044_アプリ会員認証コード発行";
    }
}
