/*
 * Wraps the nanaco information lookup. A factory puts an action division into a single request
 * object. refer logs it, stores the callback and passes the request with this instance as the SDK
 * callback to EcMemberService. createDefault is the same as create with "1". Results reach the
 * caller through the base class's onComplete.
 */
package app.member.token;

import androidx.annotation.NonNull;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.io.NanacoInfoReferIVO;
import sinm.oc.mz.bean.member.io.NanacoInfoReferOVO;
import sinm.oc.mz.exception.MbaasParamException;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

/**
 * MAPI_OMZ0004_022 nanaco情報取得API
 */
public class NanacoInfoRequest extends OmniRequest<NanacoInfoReferOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    /**
     * インスタンス取得
     * @param actionDivision アクション区分
     * @return インスタンス
     */
    public static NanacoInfoRequest create(@NonNull String actionDivision) {
        return new NanacoInfoRequest(actionDivision);
    }

    /**
     * インスタンス取得（アクション区分「1」）
     * @return インスタンス
     */
    public static NanacoInfoRequest createDefault() {
        return new NanacoInfoRequest("1");
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private NanacoInfoReferIVO request;

    /**
     * The action division is stored as given, with no validation.
     */
    private NanacoInfoRequest(String actionDivision) {
        this.request = new NanacoInfoReferIVO();
        this.request.setActionDivision(actionDivision);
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
     * nanaco情報取得API 呼び出し
     * @param callback コールバック
     */
    public void refer(OmniResultCallback<NanacoInfoReferOVO> callback) {
        // If the service throws MbaasParamException, it is logged with its request ID and the
        // callback never hears of it.
        try {
            logRequestNone();
            setCallback(callback);
            EcMemberService.nanacoInfo(request, this);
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
        return "MAPI_OMZ0004_022 nanaco情報取得API";
    }

}
