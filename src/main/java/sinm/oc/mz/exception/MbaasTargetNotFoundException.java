package sinm.oc.mz.exception;

/**
 * 対象なし例外<br>
 *<p>MbaaSAPIが返す対象なし例外<br>
 * 指定した対象が存在しないときに発生します。<br>
 * 対象なし例外はメッセージエラーで判断してください。<br>
 */
public class MbaasTargetNotFoundException extends MbaasAppException {

	private static final long serialVersionUID = 6289533955009551413L;

	/** エラーメッセージ */
	private String message;
	/** エラーを起こしている場所 */
	private String causedResource;

	/**
	 * コンストラクタ
	 * 
	 * @param message エラーメッセージ
	 * @param causedResource エラーパラメーター名
	 */
	public MbaasTargetNotFoundException(String message, String causedResource){
		// Chains with no cause and no request ID.
		this(null, message, causedResource);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param t 原因例外
	 * @param message エラーメッセージ
	 * @param causedResource エラーパラメーター名
	 */
	public MbaasTargetNotFoundException(Throwable t, String message, String causedResource) {
		this(t, message, causedResource, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param t 原因例外
	 * @param message エラーメッセージ
	 * @param causedResource エラーパラメーター名
	 * @param requestId リクエストID
	 */
	public MbaasTargetNotFoundException(Throwable t, String message, String causedResource, String requestId) {
		super(t, requestId);
		this.message = message;
		// Both values are stored as given and may be null.
		this.causedResource = causedResource;
	}
	
	/**
	 * 例外の原因となったパラメーターの名前を取得します。
	 * 
	 * @return パラメーター名
	 */
	public String getCausedResource(){
		return causedResource;
	}

	/**
	 * {@inheritDoc}<br>
	 * <br>
	 * 対象なし例外は{@link MbaasAppException#getMessage()}を上書きしています。<br>
	 * コンストラクタで渡されたエラーメッセージを返します。
	 * 
	 * @return エラーメッセージ
	 */
	@Override
	public String getMessage() {
		// Returns only the constructor's message. No code is kept, so callers can tell cases apart
		// only by this text.
		return message;
	}
}
