package app.omni;

import sinm.oc.mz.IMbaasCallback;
import sinm.oc.mz.exception.MbaasException;

/**
 * Callback for OmniRequest: errors go to onError, successes to onComplete with a null exception.
 */
public interface OmniResultCallback<T> extends IMbaasCallback<T> {

    /**
     * OmniAPI リクエスト時の例外系通知
     * @param res レスポンス（null or エラーのレスポンス）
     * @param e 例外
     */
    void onError(T res, MbaasException e);

}
