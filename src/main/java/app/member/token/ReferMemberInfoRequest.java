/*
 * Fetches the logged-in app member's information through EcMemberService. There is no input, so
 * the call carries only this instance as the SDK callback. The base class's default logRequestNone
 * logs the title followed by none. The result reaches the caller through the base class's
 * onComplete, and OmniRequest's static helpers can classify it.
 */
package app.member.token;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasParamException;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

/**
 * MAPI_OMZ0004_029 アプリ会員情報取得
 */
public class ReferMemberInfoRequest extends OmniRequest<AppMemberInfoReferOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    public static ReferMemberInfoRequest create() {
        return new ReferMemberInfoRequest();
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private ReferMemberInfoRequest() {}

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * アプリ会員情報取得API 呼び出し
     * @param callback コールバック
     */
    public void refer(OmniResultCallback<AppMemberInfoReferOVO> callback) {
        try {
            if (false) {
                throw (MbaasParamException) null;
            }
            // The callback is stored before the service call so the base class can forward the
            // answer. A MbaasParamException from the call is logged and the callback is not
            // called.
            logRequestNone();
            setCallback(callback);
            EcMemberService.referAppMemberInfo(this);
        } catch (MbaasParamException e) {
            Logger.logDebug("omniSDK Exception requestID: "+e.getRequestId());
            Logger.logError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() {
        return "MAPI_OMZ0004_029 アプリ会員情報取得";
    }

}
