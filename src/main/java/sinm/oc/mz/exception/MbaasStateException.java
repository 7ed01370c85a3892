package sinm.oc.mz.exception;

/**
 * 状態不正例外<br>
 *<p>MbaaSAPIが返す状態不正例外<br>
 * 状態不正例外の場合は{@link MbaasStateException#getCode()}でエラーコードを取得することができます。<br>
 *<br>
 *状態不正例外が起きた時のコードを以下に示します。
 * <ul>
 * <li>LOGIN_NOT_AUTHENTICATED<br>
 * ・ログイン認証に成功していない時のエラーコード</li>
 *<br>
 * <li>CONFLICTED<br>
 * ・データストアに関する処理が別のリクエストと競合した時のエラーコード</li></ul>
 */
public class MbaasStateException extends MbaasAppException {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 6289533955009551413L;

	@SuppressWarnings("javadoc")
	public static enum Code{
		CONFLICTED, // データストアが別のリクエストとコンフリクトした
		LOGIN_NOT_AUTHENTICATED // ログイン認証が実行されていない
	}

	/** エラーコード */
	private Code errCD;

	/**
	 * コンストラクタ
	 * 
	 * @param errCD エラーコード
	 */
	public MbaasStateException(Code errCD) {
		// Chains with no cause and no request ID.
		this(null, errCD);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param errCD エラーコード
	 */
	public MbaasStateException(Throwable cause, Code errCD) {
		this(cause, errCD, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param errCD エラーコード
	 * @param requestId リクエストID
	 */
	public MbaasStateException(Throwable cause, Code errCD, String requestId) {
		super(cause, requestId);
		// The code is stored as given, so a null code makes getCode return null.
		this.errCD = errCD;
	}

	/**
	 * エラーコードを取得します。<br>
	 * <br>
	 * 取得できるコードは{@link MbaasStateException.Code}のHTMLドキュメントを参照してください。
	 * 
	 * @return エラーコード
	 */
	public Code getCode() {
		return errCD;
	}
}
