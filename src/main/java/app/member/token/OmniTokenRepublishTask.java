/*
 * Asks MbaasMember to reissue an omni token asynchronously, with this task as the result listener.
 * Both factories only store the token, so one instance can run either republish, which forwards
 * both agreement versions, or republishDefault, which uses the token-only overload. Each path
 * writes the request parameters to the log, sets the callback, and only then starts the call. The
 * token value itself never reaches the log; putParams records only a masked marker or null for it.
 */
package app.member.token;

import java.util.HashMap;

import app.api.AppCenterApiRequest;
import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.RepublishOmniTokenOVO;

public class OmniTokenRepublishTask extends OmniRequest<RepublishOmniTokenOVO> {
    private String omniToken;

    /**
     * インスタンス生成
     * @param omniToken
     */
    public static OmniTokenRepublishTask create(String omniToken) {
        return createWithToken(omniToken, null);
    }
    public static OmniTokenRepublishTask createWithToken(String omniToken, AppCenterApiRequest request) {
        OmniTokenRepublishTask task = new OmniTokenRepublishTask();
        task.omniToken = omniToken;
        return task;
    }

    /**
     * リクエスト内容のログ出力
     */
    @Override
    protected void logRequestNone() {
        // Used by republishDefault, where there are no agreement versions, so both version entries
        // are logged as null.
        putParams(null, null);
    }

    /**
     * オムニトークン再発行を実行する
     * @param kosyaAgreementVer
     * @param sevenIdAgreementVer
     * @param callback
     */
    public void republish(
            String kosyaAgreementVer,
            String sevenIdAgreementVer,
            OmniResultCallback<RepublishOmniTokenOVO> callback
    ) {
        // ログ出力用パラメータ設定
        putParams(kosyaAgreementVer, sevenIdAgreementVer);
        // Must precede the async call so the reply finds the callback already registered.
        setCallback(callback);

        // トークン再発行
        MbaasMember.asyncRepublishOmniToken(
                omniToken,
                kosyaAgreementVer,
                sevenIdAgreementVer,
                this
        );
    }

    public void republishDefault(OmniResultCallback<RepublishOmniTokenOVO> callback) {
        // ログ出力用パラメータ設定
        logRequestNone();
        setCallback(callback);

        // トークン再発行
        MbaasMember.asyncRepublishOmniToken(
                omniToken,
                this
        );
    }

    /**
     * Builds a three-entry map (token marker and the two agreement versions) purely for logging;
     * the values sent to the service are passed separately.
     */
    protected void putParams(String kosyaAgreementVer, String sevenIdAgreementVer) {
        HashMap<String, String> params = new HashMap<>();
        // トークン値はログに出さない
        params.put("omniToken", omniToken == null ? null : "****");
        params.put("kosyaAppAgreementVer", kosyaAgreementVer);
        params.put("sevenIdAgreementVer", sevenIdAgreementVer);

        Logger.logWithTag(requestLogPrefix(), params);
    }

    @Override
    public String getApiTitle() {
        return "MAPI_OMZ0005_009 オムニトークン再発行";
    }
}
