package sinm.oc.mz.exception;

/**
 * 引数不正例外<br>
 *<p>MbaaSAPIが返す引数不正例外<br>
 * MbaasAPIの呼び出し時に引数が不正とみなされた場合に発生します。<br>
 * 引数不正例外の場合は{@link MbaasParamException#getCode()}でエラーコードを取得することができます。<br>
 * また、{@link MbaasParamException#getCausedResource()}で不正とみなされた引数名を取得することができます。<br>
 *<br>
 *引数不正例外が起きた時のコードを以下に示します。
 * <ul>
 * <li>BLANK<br>
 * ・必須のパラメーターが不足しているときのエラーコード</li>
 *<br>
 * <li>OUT_OF_RANGE<br>
 * ・パラメーターが指定範囲外の時のエラーコード</li>
 *<br>
 * <li>DIGIT_OUT_OF_RANGE<br>
 * ・パラメーターが桁数範囲外の時のエラーコード</li>
 *<br>
 * <li>CHARACTER_TYPE_NOT_SUPPORTED<br>
 * ・パラメーターで文字種が違う時のエラーコード</li>
 *<br>
 * <li>OTHER<br>
 * ・その他の不正</li></ul>
 */
public class MbaasParamException extends MbaasAppException {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 6289533955009551413L;

	@SuppressWarnings("javadoc")
	public static enum Code{
		BLANK, // パラメーターが不足
		OUT_OF_RANGE, // パラメーターが範囲外
		DIGIT_OUT_OF_RANGE, // パラメーターのサイズが不正
		CHARACTER_TYPE_NOT_SUPPORTED, // 文字種が違う
		OTHER // その他不正が起きた場合
	}

	/** エラーコード */
	private Code code;
	/** エラーメッセージ */
	private String message;
	/** エラーを起こしている場所 */
	private String causedResource;

	/**
	 * コンストラクタ
	 * 
	 * @param code エラーコード
	 * @param message エラーメッセージ
	 * @param causedResource エラーパラメーター名
	 */
	public MbaasParamException(Code code, String message, String causedResource){
		// Chains with no cause and no request ID.
		this(null, code, message, causedResource);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param t 原因例外
	 * @param code エラーコード
	 * @param message エラーメッセージ
	 * @param causedResource エラーパラメーター名
	 */
	public MbaasParamException(Throwable t, Code code, String message, String causedResource) {
		this(t, code, message, causedResource, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param t 原因例外
	 * @param code エラーコード
	 * @param message エラーメッセージ
	 * @param causedResource エラーパラメーター名
	 * @param requestId リクエストID
	 */
	public MbaasParamException(Throwable t, Code code, String message, String causedResource, String requestId) {
		super(t, requestId);
		this.code = code;
		this.message = message;
		// All three values are stored as given, including null. No check ties the message or
		// resource name to the code.
		this.causedResource = causedResource;
	}
	
	/**
	 * 例外の原因となったパラメーターの名前を取得します。
	 * 
	 * @return パラメーター名
	 */
	public String getCausedResource(){
		// Null when no parameter name was passed.
		return causedResource;
	}

	/**
	 * エラーコードを取得します。<br>
	 * <br>
	 * 取得できるコードは{@link MbaasParamException.Code}のHTMLドキュメントを参照してください。
	 * 
	 * @return エラーコード
	 */
	public Code getCode() {
		return code;
	}

	/**
	 * {@inheritDoc}<br>
	 * <br>
	 * 引数不正例外は{@link MbaasAppException#getMessage()}を上書きしています。<br>
	 * コンストラクタで渡されたエラーメッセージを返します。<br>
	 * <br>
	 * エラーコードは{@link MbaasParamException#getCode()}で取得できます。
	 * 
	 * @return エラーメッセージ
	 */
	@Override
	public String getMessage() {
		// Returns only the constructor's message, which may be null.
		return message;
	}

}
