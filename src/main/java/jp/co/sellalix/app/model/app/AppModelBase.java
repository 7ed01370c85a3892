package jp.co.sellalix.app.model.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリモジュール内モデルの基底クラス.
 *
 */
public class AppModelBase {

    //　エラーメッセージ
    private HashMap<String, String> mErrorMessages;

    /**
     * エラーメッセージを追加します.
     *
     * @param key     エラーのキー
     * @param message エラーメッセージ
     */
    protected void addErrorMessage(String key, String message) {
        // The map is created on the first error, so a model with no errors holds no map.
        if (mErrorMessages == null) {
            mErrorMessages = new HashMap<>();
        }

        // A repeated key replaces the earlier message, so each key keeps one message.
        mErrorMessages.put(key, message);
    }

    /**
     * エラーメッセージを取得します.
     *
     * @return 持っているエラーメッセージのkey - valueのマップ
     */
    public Map<String, String> getErrorMessages() {
        // This returns null, not an empty map, until an error has been added.
        return mErrorMessages;
    }

    /**
     * エラーメッセージを持つか判定します.
     *
     * @return エラーメッセージを持つならtrue
     */
    public boolean hasErrorMessage() {
        return mErrorMessages != null && mErrorMessages.size() > 0;
    }

    /**
     * このモデルの妥当性を判定します.<br>
     * 子クラスでオーバーライドすることで判定内容を定義します.<br>
     * また親クラスのvalidateメソッドをsuperすることで、親モデルのバリデーション結果も合算した結果を取得できます.<br>
     * エラーメッセージはKey（エラーの種類キーなど）-value（エラーメッセージ）の形で持ちます.<br>
     * これは1つのモデルに対して1つ以上のエラーが存在する場合に、それらを1度に#getErrorMessages()で取得することを想定しています.
     *
     * @param context このモデルが所属するActivityのContext
     * @return このモデルがエラーを持つならtrue
     */
    public boolean validate(Context context) {
        // The base check only reports errors already added. Subclasses add their own and call
        // super to combine results.
        return hasErrorMessage();
    }
}
