/*
 * Asks the member service for the latest usage-agreement version for a member registration type.
 * create copies the registration type and the optional auth pattern number from a ReAgreeVersion
 * into the request, filling in a default type when none is given. refer logs the request, stores
 * the callback and calls EcMemberService with this instance as the SDK callback.
 */
package app.member.token;

import android.text.TextUtils;

import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.io.OmniLatestAgreementVerReferIVO;
import sinm.oc.mz.bean.member.io.OmniLatestAgreementVerReferOVO;
import sinm.oc.mz.exception.MbaasParamException;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

/**
 * オムニ利用規約最新バージョン情報取得
 * MAPI_OMZ0004_020 オムニ利用規約情報取得
 */
public class OmniAgreementVerRequest extends OmniRequest<OmniLatestAgreementVerReferOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    /**
     * インスタンス生成
     * @param agreementVersion 再同意が必要な利用規約情報
     * @return インスタンス
     */
    public static OmniAgreementVerRequest create(ReAgreeVersion agreementVersion) {
        // agreementVersion must not be null, since its getters are read directly.
        OmniAgreementVerRequest instance = new OmniAgreementVerRequest();
        instance.request = new OmniLatestAgreementVerReferIVO();
        // TextUtils.isEmpty treats null and "" alike. For example, a type of "" or null sends "4",
        // while a type of "0" is sent as "0".
        if (TextUtils.isEmpty(agreementVersion.getMemberRegistrationType())) {
            // 会員登録区分が未設定の場合は「4」
            instance.request.setMmbrRgstType("4");
        } else {
            instance.request.setMmbrRgstType(agreementVersion.getMemberRegistrationType());
        }
        // The pattern number is set only when it is non-empty. Otherwise the request keeps
        // whatever a new request object holds by default.
        if (!TextUtils.isEmpty(agreementVersion.getMemberAuthPatternNo())) {
            instance.request.setMemberAuthPatternNo(agreementVersion.getMemberAuthPatternNo());
        }
        return instance;
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private OmniLatestAgreementVerReferIVO request;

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
     * オムニ利用規約最新バージョン情報取得API 呼び出し
     * @param callback コールバック
     */
    public void refer(OmniResultCallback<OmniLatestAgreementVerReferOVO> callback) {
        // Parameter errors are logged and swallowed, and no callback is called for them.
        try {
            logRequestNone();
            setCallback(callback);
            EcMemberService.referOmniUsePolicy(request, this);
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
        return "MAPI_OMZ0004_020 オムニ利用規約情報取得";
    }

}
