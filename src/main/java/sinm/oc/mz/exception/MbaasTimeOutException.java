package sinm.oc.mz.exception;

/**
 * タイムアウト例外<br>
 *<p>MbaaSAPIが返すタイムアウト例外<br>
 * サーバーがリクエストタイムアウト(408)を返した時に発生します。<br>
 */
public class MbaasTimeOutException extends MbaasException {

	private static final long serialVersionUID = -6510879242905117352L;

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 */
	public MbaasTimeOutException(Throwable cause) {
		super(cause);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param requestId リクエストID
	 */
	public MbaasTimeOutException(Throwable cause, String requestId) {
		super(cause, requestId);
	}
}
