package app.api;

import jp.co.sellalix.app.model.api.GwCommonInfo;

import sinm.oc.mz.exception.MbaasException;

/**
 * APIコールバック：gw用
 */
public interface GwResponseListener extends ApiResponseListener {

    /**
     * API失敗レスポンス受信（gw用）
     * @param statusCode ステータスコード
     * @param requestId コールバック用id
     * @param gwCommonInfo コモン情報
     * @param error 例外情報
     */
    void onGwResponseError(int requestId, int statusCode, GwCommonInfo gwCommonInfo,
                         MbaasException error);

}
