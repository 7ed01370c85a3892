package sinm.oc.mz.exception;

/**
 * 容量超過例外<br>
 *<p>MbaaSAPIが返す容量超過例外<br>
 * リクエストが大きすぎる(413)とサーバーが返した時に発生します。<br>
 */
public class MbaasCapacityOverException extends MbaasException {

	private static final long serialVersionUID = -815307414926453570L;

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 */
	public MbaasCapacityOverException(Throwable cause) {
		super(cause);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param requestId リクエストID
	 */
	public MbaasCapacityOverException(Throwable cause, String requestId) {
		super(cause, requestId);
	}
}
