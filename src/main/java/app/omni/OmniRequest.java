/*
 * Base for SDK requests. Each subclass builds its input, calls setCallback, then passes itself to
 * the SDK as the IMbaasCallback. onComplete here logs the response and routes it to the stored
 * OmniResultCallback: to onError when the SDK reports an exception, and to onComplete otherwise.
 * Subclasses supply getApiTitle, which prefixes every request and response log line, and may
 * override logRequestNone to log their request body. The static helpers read the registration type
 * and status from a member-info response and return false when the response or its basic info is
 * missing.
 */
package app.omni;

import android.text.TextUtils;

import jp.co.sellalix.app.common.Logger;

import sinm.oc.mz.IMbaasCallback;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

public abstract class OmniRequest<Res> implements IMbaasCallback<Res> {

    // ===========================================================================================
    // Static
    // ===========================================================================================
    public static boolean isSnsRegistration(AppMemberInfoReferOVO response) {
        boolean snsRegistration = false;
        if (response != null && response.getMemberBasicInfo() != null) {
            String mmbrRgstType = response.getMemberBasicInfo().getMmbrRgstType();
            // Each helper compares against the literal first, so a null type or status gives false
            // rather than an exception. For example, a type of "4" makes isSnsRegistration true
            // and isOmniRegistration false.
            snsRegistration = "4".equals(mmbrRgstType);
        }
        return snsRegistration;
    }

    public static boolean isOmniRegistration(AppMemberInfoReferOVO response) {
        boolean omniRegistration = false;
        if (response != null && response.getMemberBasicInfo() != null) {
            String mmbrRgstType = response.getMemberBasicInfo().getMmbrRgstType();
            omniRegistration = "0".equals(mmbrRgstType);
        }
        return omniRegistration;
    }

    public static boolean hasMemberBasicInfo(AppMemberInfoReferOVO response) {
        return response != null && response.getMemberBasicInfo() != null;
    }

    public static boolean isActiveStatus(AppMemberInfoReferOVO response) {
        boolean isActiveStatus = false;
        if (response != null && response.getMemberBasicInfo() != null) {
            String memberStsDivision = response.getMemberBasicInfo().getMemberStsDivision();
            isActiveStatus = "1".equals(memberStsDivision);
        }
        return isActiveStatus;
    }

    // ===========================================================================================
    // Log
    // ===========================================================================================
    public String requestLogPrefix() {
        // No separator is added after the title, so a title "T" gives "TOMNISDK request : ". An
        // empty or null title leaves just the fixed text.
        return (TextUtils.isEmpty(getApiTitle()) ? "" : getApiTitle()) + "OMNISDK request : ";
    }

    private String responseLogPrefix() {
        return (TextUtils.isEmpty(getApiTitle()) ? "" : getApiTitle()) + "OMNISDK response : ";
    }

    protected void logRequestNone() {
        Logger.logInfo(requestLogPrefix() + "none");
    }

    public abstract String getApiTitle();

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private OmniResultCallback<Res> callback;

    /**
     * 結果通知コールバックの設定
     * @param callback コールバック
     */
    protected void setCallback(OmniResultCallback<Res> callback) {
        // This must be called before the SDK call is started, because a result that arrives while
        // no callback is stored is dropped.
        this.callback = callback;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onComplete(Res res, MbaasException e) {
        // Without a callback the result is dropped silently, without even the response log.
        if (callback == null) { return; }
        Logger.logWithTag(responseLogPrefix(), res);
        // エラーがある場合
        if (e != null) {
            Logger.logError(e);
            Logger.logInfo(responseLogPrefix() + " " + e.getRequestId());
            // callback.onComplete is skipped in the error case, so each result reaches exactly one
            // of the two callback methods.
            callback.onError(res, e);
            return;
        }
        // エラーがない場合
        callback.onComplete(res, null);
    }

}
