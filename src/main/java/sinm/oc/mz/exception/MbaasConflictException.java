package sinm.oc.mz.exception;

/**
 * 競合例外<br>
 *<p>MbaaSAPIが返す競合例外<br>
 * サーバーが競合(409)を返した時に発生します。<br>
 */
public class MbaasConflictException extends MbaasException {

	private static final long serialVersionUID = 2905661284478126003L;

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 */
	public MbaasConflictException(Throwable cause) {
		super(cause);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param requestId リクエストID
	 */
	public MbaasConflictException(Throwable cause, String requestId) {
		super(cause, requestId);
	}
}
