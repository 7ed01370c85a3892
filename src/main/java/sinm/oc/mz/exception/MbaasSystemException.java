package sinm.oc.mz.exception;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * システム例外<br>
 *<p>MbaaSAPIが返す例外<br>
 * MbaaSAPIの処理中に例外が起きた時に発生します。<br>
 * システム例外の場合は{@link MbaasSystemException#getCode()}でエラーコードを取得することができます。<br>
 *<br>
 *システム例外が起きた時のコードを以下に示します。
 * <ul>
 * <li>SERVER_ERROR<br>
 * ・サーバー側で例外が起きた時のエラーコード</li>
 *<br>
 * <li>SDK_ERROR<br>
 * ・SDK側で想定外なことが起きた時のエラーコード</li>
 *<br></ul>
 */
public class MbaasSystemException extends MbaasException {

	private static final long serialVersionUID = 7099218528378946096L;

	@SuppressWarnings("javadoc")
	public static enum Code{
		SERVER_ERROR, // サーバー側でエラーが発生した場合
		SDK_ERROR	// SDK側のエラー
	}
	
	/** 結果コード */
	private String resultCode;
	/** メッセージコード */
	private String messageCode;
	/** コネクタ結果コード */
	private String connectorResultCode;
	/** メッセージ */
	private String message;
	/** エラーメッセージリスト */
	private List<String> errorMessages;
	/** 例外出力ログレベル */
	private int exceptionOutputLogLevel;
	/** エラーコード */
	private Code errCD;

	/**
	 * コンストラクタ
	 * 
	 * @param code エラーコード
	 * @param cause 原因例外
	 */
	public MbaasSystemException(Code code, Throwable cause) {
		// Chains with no request ID and no detail message. Every detail field stays unset, and
		// getMessage returns null.
		this(code, cause, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param errCD エラーコード
	 * @param cause 原因例外
	 * @param requestId リクエストID
	 */
	public MbaasSystemException(Code errCD, Throwable cause, String requestId) {
		super(cause, requestId);
		// Without a detail message, the result codes, the message and the error list stay null,
		// and the log level stays 0.
		this.errCD = errCD;
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param errCD エラーコード
	 * @param cause 原因例外
	 * @param requestId リクエストID
	 * @param detailMessage 詳細メッセージ
	 */
	public MbaasSystemException(Code errCD, Throwable cause, String requestId, String detailMessage) {
		super(cause, requestId);
		// Parsing runs before errCD is set but touches only detail fields, so the order of these
		// two lines does not matter.
		setDetailMessages(detailMessage);
		this.errCD = errCD;
	}
	
	/**
	 * Each key is optional. A body that is not JSON is kept as the message and leaves the other
	 * fields unset.
	 */
	private void setDetailMessages(String detailMessage){
		try{
			JSONObject jo = new JSONObject(detailMessage);
			if(jo.has("resultCode")){
				this.resultCode = jo.getString("resultCode");
			}
			if(jo.has("messageCode")){
				this.messageCode = jo.getString("messageCode");
			}
			if(jo.has("message")){
				this.message = jo.getString("message");
			}
			if(jo.has("connectorResultCode")){
				this.connectorResultCode = jo.getString("connectorResultCode");
			}
			if(jo.has("errorMessages")){
				// errorMessages stays null when the key is absent, and becomes an empty list for
				// an empty array.
				errorMessages = new ArrayList<String>();
				JSONArray ja = jo.optJSONArray("errorMessages");
				for(int i = 0; ja != null && i < ja.length(); i++) {
					errorMessages.add(ja.getString(i));
				}
			}
			if(jo.has("exceptionOutputLogLevel")){
				// Stays 0 when the key is absent or parsing stopped earlier.
				exceptionOutputLogLevel = jo.optInt("exceptionOutputLogLevel");
			}
		}catch(JSONException e){
			this.message = detailMessage;
		}
	}

	/**
	 * 結果コードを取得します。
	 * 
	 * @return 結果コード
	 */
	public String getResultCode(){
		return resultCode;
	}
	
	/**
	 * メッセージコードを取得します。
	 * 
	 * @return メッセージコード
	 */
	public String getMessageCode(){
		return messageCode;
	}
	
	/**
	 * コネクタ結果コードを取得します。
	 * 
	 * @return コネクタ結果コード
	 */
	public String getConnectorResultCode(){
		return connectorResultCode;
	}
	
	/**
	 * エラーメッセージリストを取得します。
	 * 
	 * @return エラーメッセージリスト
	 */
	public List<String> getErrorMessages(){
		return errorMessages;
	}
	
	/**
	 * 例外出力ログレベルを取得します。
	 * 
	 * @return 例外出力ログレベル
	 */
	public int getExceptionOutputLogLevel(){
		return exceptionOutputLogLevel;
	}

	/**
	 * エラーコードを取得します。<br>
	 * <br>
	 * 取得できるコードは{@link MbaasSystemException.Code}のHTMLドキュメントを参照してください。
	 * 
	 * @return エラーコード
	 */
	public Code getCode() {
		return errCD;
	}

	@Override
	public String getMessage() {
		// Returns only the parsed message, null if none. The cause's text, which Exception would
		// otherwise report through super(cause), is not used.
		return message;
	}
}
