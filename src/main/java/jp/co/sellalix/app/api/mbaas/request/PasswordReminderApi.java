/*
 * Asks the member service which registration type belongs to a mail address. create wraps the
 * address in the SDK input object held by the instance. execute logs, registers the callback and
 * sends that object, with this request as the receiver of the result.
 */
package jp.co.sellalix.app.api.mbaas.request;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.io.MemberRegistrationTypeReferIVO;
import sinm.oc.mz.bean.member.io.MemberRegistrationTypeReferOVO;
import sinm.oc.mz.exception.MbaasParamException;

/**
 * パスワード再設定のための会員登録種別取得
 */
public class PasswordReminderApi extends OmniRequest<MemberRegistrationTypeReferOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    public static PasswordReminderApi create(String mailAddress) {
        PasswordReminderApi instance = new PasswordReminderApi();
        instance.request = new MemberRegistrationTypeReferIVO();
        // The address is set as given; a null or empty value is not rejected here.
        instance.request.setMailAddress(mailAddress);
        return instance;
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private MemberRegistrationTypeReferIVO request;

    /**
     * Private, so every instance comes from create and always has its request set.
     */
    private PasswordReminderApi() {}

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * 会員登録種別取得API 呼び出し
     * @param callback コールバック
     */
    public void execute(OmniResultCallback<MemberRegistrationTypeReferOVO> callback) {
        // As in the other requests, a parameter exception is only logged.
        try {
            logRequestNone();
            setCallback(callback);
            // The input object built in create is sent, with this object as the receiver of the
            // result.
            EcMemberService.referMemberRegistrationType(request, this);
        } catch (MbaasParamException e) {
            // The request ID carried by the exception goes to the debug log before the exception
            // itself is logged as an error.
            Logger.logDebug("omniSDK Exception requestID: " + e.getRequestId());
            Logger.logError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() {
        return "会員登録種別取得";
    }

}
