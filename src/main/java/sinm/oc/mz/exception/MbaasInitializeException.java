package sinm.oc.mz.exception;

/**
 * 初期化例外<br>
 * <p>
 * MbaaS初期化時の例外<br>
 * 初期化例外の場合は{@link MbaasInitializeException#getCode()}で原因を取得できます。<br>
 * <br>
 * 初期化例外が起きた時のコードを以下に示します。<br>
 * <ul>
 * <li>BLANK<br>
 * ・必須のパラメーターが不足しているときのエラーコード</li>
 * </ul>
 */
public class MbaasInitializeException extends MbaasAppException {

	/**
	 * Filled by getMessage with the parameter name, so a param of "appKey" gives "appKey is not
	 * defined."
	 */
	private static final String ERR_MSG = "%s is not defined.";

	private static final long serialVersionUID = -2057718307185370656L;

	@SuppressWarnings("javadoc")
	public static enum Code {
		BLANK // パラメーターが不足
	}

	/** 不足しているパラメーター名 */
	private String param;

	/** エラーコード */
	private Code errCD;

	/**
	 * コンストラクタ
	 * 
	 * @param errCD エラーコード
	 * @param param 不足しているパラメーター名
	 */
	public MbaasInitializeException(Code errCD, String param) {
		// Chains with no cause and no request ID.
		this(null, errCD, param);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param errCd エラーコード
	 * @param param 不足しているパラメーター名
	 */
	public MbaasInitializeException(Throwable cause, Code errCd, String param) {
		this(cause, errCd, param, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param cause 原因例外
	 * @param errCd エラーコード
	 * @param param 不足しているパラメーター名
	 * @param requestId リクエストID
	 */
	public MbaasInitializeException(Throwable cause, Code errCd, String param, String requestId) {
		super(cause, requestId);
		errCD = errCd;
		// The name is kept only for BLANK. For any other code, param stays null.
		if(errCD == Code.BLANK){
			this.param = param;
		}
	}

	/**
	 * エラーコードを取得します。
	 * 
	 * @return エラーコード
	 */
	public Code getCode() {
		return errCD;
	}

	/**
	 * {@inheritDoc}<br>
	 * <br>
	 * {@link MbaasInitializeException#getCode()}がBLANKの場合パラメーター名が取得できます。<br>
	 * <br>
	 * パラメーター名付きエラーメッセージを返します。
	 * 
	 * @return パラメーター名付きエラーメッセージ<br>
	 *         &nbsp;例：「パラメーター名 is not defined.」
	 */
	@Override
	public String getMessage() {
		// When param is null, String.format renders it as the text "null", giving "null is not
		// defined."
		return String.format(ERR_MSG, param);
	}

	/**
	 * パラメーター名を取得します。
	 * 
	 * @return 不足しているパラメーター名
	 */
	public String getParam() {
		return param;
	}
}
