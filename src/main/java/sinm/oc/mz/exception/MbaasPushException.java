package sinm.oc.mz.exception;

/**
 * プッシュ通知例外<br>
 *<p>MbaaSAPIが返す例外<br>
 * プッシュ通知例外の場合は{@link MbaasPushException#getCode()}でエラーコードを取得することができます。<br>
 *<br>
 *プッシュ通知例外が起きた時のコードを以下に示します。
 * <ul>
 * <li>MESSAGE_INVALID<br>
 * ・メッセージが送信不可と判断された場合のエラーコード</li>
 *<br>
 * <li>LOGIN_AUTHENTICATION_REQUIRED<br>
 * ・ログイン認証に失敗した時のエラーコード</li>
 *<br>
 * <li>MESSAGE_TYPE_NOT_ALLOWED<br>
 * ・指定されたプッシュの種類が許可されていないときのエラーコード</li>
 * </ul>
 */
public class MbaasPushException extends MbaasAppException {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 6289533955009551413L;

	@SuppressWarnings("javadoc")
	public static enum Code{
		MESSAGE_INVALID,	// 送信不可メッセージ
		LOGIN_AUTHENTICATION_REQUIRED,	// ログイン認証失敗
		MESSAGE_TYPE_NOT_ALLOWED	// 許可されていないメッセージタイプ
	}

	/** エラーコード */
	private Code errCD;

	/**
	 * コンストラクタ
	 * 
	 * @param errCD エラーコード
	 */
	public MbaasPushException(Code errCD) {
		// Chains with no cause and no request ID.
		this(null, errCD);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param errCD エラーコード
	 */
	public MbaasPushException(Throwable cause, Code errCD) {
		this(cause, errCD, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param errCD エラーコード
	 * @param requestId リクエストID
	 */
	public MbaasPushException(Throwable cause, Code errCD, String requestId) {
		super(cause, requestId);
		// The code is stored as given, so a null code makes getCode return null.
		this.errCD = errCD;
	}

	/**
	 * エラーコードを取得します。<br>
	 * <br>
	 * 取得できるコードは{@link MbaasPushException.Code}のHTMLドキュメントを参照してください。
	 * 
	 * @return エラーコード
	 */
	public Code getCode() {
		return errCD;
	}
}
