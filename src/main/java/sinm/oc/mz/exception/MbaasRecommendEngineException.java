package sinm.oc.mz.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 例外<br>
 *<p>RecommendEngineAPIが返す例外<br>
 * RecommendEngineAPI内で例外が起きた時に発生します。<br>
 *<br>
 */
public class MbaasRecommendEngineException extends MbaasAppException {

	private static final long serialVersionUID = -2954925634796033177L;

	/** 結果コード */
	private String resultCode;
	/** メッセージ */
	private String message;


	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 */
	public MbaasRecommendEngineException(String detailMessage) {
		this(detailMessage, null);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 * @param requestId リクエストID
	 */
	public MbaasRecommendEngineException(String detailMessage, String requestId) {
		// No cause is attached, and the details come only from the JSON text.
		super(null, requestId);
		// If parsing fails, the detail text itself is kept as the message.
		try{
			JSONObject jo = new JSONObject(detailMessage);
			if(jo.has("resultCode")){
				this.resultCode = jo.getString("resultCode");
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
		// Null when the JSON had no message key.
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
}
