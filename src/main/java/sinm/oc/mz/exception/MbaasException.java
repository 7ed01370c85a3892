package sinm.oc.mz.exception;

/**
 * システム例外<br>
 *<p>MbaaSAPIが返す例外のベースクラス<br>
 *<br>
 *<b>この例外は{@link RuntimeException}ではありません</b><br>
 *MbaasAPIを使うクラスでのtry-catchを推奨します。
 */
public class MbaasException extends Exception {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 5781356925940921564L;

	/** エラーコード */
	protected int errCd;

	/** リクエストID */
	protected String requestId;

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 */
	public MbaasException(Throwable cause) {
		// The request ID stays null with this constructor.
		super(cause);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param requestId リクエストID
	 */
	public MbaasException(Throwable cause, String requestId) {
		super(cause);
		this.requestId = requestId;
	}

	/**
	 * リクエストIDを取得します。
	 * 
	 * @return リクエストID
	 */
	public String getRequestId() {
		return requestId;
	}
}
