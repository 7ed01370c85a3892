package sinm.oc.mz.exception;

/**
 * アプリケーション例外<br>
 *<p>MbaaSAPIが返すアプリケーション例外のベースクラス<br>
 * 引数不正・認証・対象なし等、利用者側で対処できる例外はこのクラスを継承します。<br>
 */
public class MbaasAppException extends MbaasException {

	private static final long serialVersionUID = -2364813316384214729L;

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 */
	public MbaasAppException(Throwable cause) {
		super(cause);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param requestId リクエストID
	 */
	public MbaasAppException(Throwable cause, String requestId) {
		super(cause, requestId);
	}
}
