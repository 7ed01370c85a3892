package sinm.oc.mz.exception;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 例外<br>
 *<p>MbaaSAPIが返す例外<br>
 * SiteAPI内でサービスエラーが起きた時に発生します。<br>
 *<br>
 */
public class MbaasSiteServiceException extends MbaasAppException {

	private static final long serialVersionUID = -5598150032116654871L;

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
	/** レスポンスOVO */
	private Object ovo;


	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 */
	public MbaasSiteServiceException(String detailMessage){
		// This constructor sets neither a request ID nor the OVO, so getOVO returns null.
		super(null);
		setDetailMessages(detailMessage);
	}
	
	/**
	 * Shared by the constructors. Each key is optional. A body that is not JSON is kept as the
	 * message and leaves the other fields unset.
	 */
	private void setDetailMessages(String detailMessage){
		try{
			JSONObject jo = new JSONObject(detailMessage);
			if(jo.has("resultCode")){
				this.resultCode = jo.optString("resultCode");
			}
			if(jo.has("messageCode")){
				this.messageCode = jo.optString("messageCode");
			}
			if(jo.has("message")){
				this.message = jo.optString("message");
			}
			if(jo.has("connectorResultCode")){
				this.connectorResultCode = jo.optString("connectorResultCode");
			}
			// errorMessages stays null when the key is absent, and becomes an empty list for an
			// empty array.
			if(jo.has("errorMessages")){
				errorMessages = new ArrayList<String>();
				JSONArray ja = jo.optJSONArray("errorMessages");
				for(int i = 0; ja != null && i < ja.length(); i++) {
					errorMessages.add(ja.optString(i));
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
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 * @param ovo レスポンスOVO
	 */
	public MbaasSiteServiceException(String detailMessage, Object ovo) {
		this(detailMessage, ovo, null);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 * @param ovo レスポンスOVO
	 * @param requestId リクエストID
	 */
	public MbaasSiteServiceException(String detailMessage, Object ovo, String requestId) {
		super(null, requestId);
		setDetailMessages(detailMessage);
		// The OVO is kept by reference as given, and may be null.
		this.ovo = ovo;
	}

	@Override
	public String getMessage() {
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
	 * レスポンスOVOを取得します。
	 * 
	 * @return レスポンスOVO
	 */
	public Object getOVO() {
		return ovo;
	}
}
