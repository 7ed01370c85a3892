package sinm.oc.mz.exception;

/**
 * 通信例外<br>
 *<p>MbaaSAPIが返す通信例外<br>
 * サーバーに接続できない時、または通信が途切れた時に発生します。<br>
 */
public class MbaasIOException extends MbaasException {

	private static final long serialVersionUID = 4417052960318841296L;

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 */
	public MbaasIOException(Throwable cause) {
		super(cause);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param requestId リクエストID
	 */
	public MbaasIOException(Throwable cause, String requestId) {
		super(cause, requestId);
	}
}
