package sinm.oc.mz;

import sinm.oc.mz.exception.MbaasException;

/**
 * 非同期処理の結果通知コールバック。
 *
 * @param <T> 結果オブジェクトの型
 */
public interface IMbaasCallback<T> {

    /**
     * 非同期処理の完了時にメインスレッドで呼ばれます。
     *
     * @param data 結果（エラー時はnull）
     * @param error 例外（成功時はnull）
     */
    void onComplete(T data, MbaasException error);
}
