/*
 * Wraps the app-member ID duplication check. The factory stores the given ID in a single request
 * object. checkDuplication logs it, stores the callback, and passes the request with this instance
 * as the SDK callback to EcMemberService. The answer arrives through the base class, which
 * forwards it to the stored callback as either a success or an error.
 */
package app.member.token;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.io.AppMemberIdDuplicationCheckIVO;
import sinm.oc.mz.bean.member.io.AppMemberIdDuplicationCheckOVO;
import sinm.oc.mz.exception.MbaasParamException;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

/**
 * MAPI_OMZ0004_035 アプリ会員ID重複確認
 */
public class IdDuplicationRequest extends OmniRequest<AppMemberIdDuplicationCheckOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    public static IdDuplicationRequest create(String sevenAndId) {
        return new IdDuplicationRequest(sevenAndId);
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private AppMemberIdDuplicationCheckIVO idCheckRequest;

    /**
     * The request object is created once here and reused by every checkDuplication call on the
     * same instance.
     */
    private IdDuplicationRequest(String sevenAndId) {
        idCheckRequest = new AppMemberIdDuplicationCheckIVO();
        idCheckRequest.setSevenAndId(sevenAndId);
    }

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void logRequestNone() {
        Logger.logWithTag(requestLogPrefix(), idCheckRequest);
    }

    /**
     * アプリ会員IDの重複確認API 呼び出し
     * @param callback コールバック
     */
    public void checkDuplication(OmniResultCallback<AppMemberIdDuplicationCheckOVO> callback) {
        // A MbaasParamException thrown by the service call is logged with its request ID and then
        // swallowed. The callback is not called in that case.
        try {
            logRequestNone();
            setCallback(callback);
            EcMemberService.checkMemberIdDuplication(idCheckRequest, this);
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
        return "MAPI_OMZ0004_035 アプリ会員ID重複確認";
    }

}
