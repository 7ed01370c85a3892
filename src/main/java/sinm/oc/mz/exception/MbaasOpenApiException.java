package sinm.oc.mz.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 例外<br>
 *<p>OpenAPIが返す例外<br>
 * OpenAPI内で例外が起きた時に発生します。<br>
 *<br>
 */
public class MbaasOpenApiException extends MbaasAppException {

	private static final long serialVersionUID = -2954925634796033177L;

	/** 結果コード */
	private String resultCode;
	/** メッセージコード */
	private String messageCode;
	/** メッセージ */
	private String message;


	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 */
	public MbaasOpenApiException(String detailMessage) {
		this(detailMessage, null);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 * @param requestId リクエストID
	 */
	public MbaasOpenApiException(String detailMessage, String requestId) {
		// No cause is attached, and the details come only from parsing the JSON text.
		super(null, requestId);
		// Text that is not a JSON object stops parsing; the raw text is then kept as the message
		// and the codes stay null.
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
		}catch(JSONException e){
			this.message = detailMessage;
		}
	}

	@Override
	public String getMessage() {
		// Null when the detail message had no message key.
		return message;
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
}
