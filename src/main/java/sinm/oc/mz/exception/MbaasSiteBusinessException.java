package sinm.oc.mz.exception;

import org.json.JSONObject;

/**
 * 例外<br>
 *<p>MbaaSAPIが返す例外<br>
 * SiteAPI内で業務エラーが起きた時に発生します。<br>
 * エラー内容の詳細は{@link MbaasSiteServiceException}をご覧ください。
 */
public class MbaasSiteBusinessException extends MbaasSiteServiceException {


	private static final long serialVersionUID = -5713222925769515471L;

	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 * @param ovo レスポンスOVO
	 */
	public MbaasSiteBusinessException(JSONObject detailMessage, Object ovo) {
		// The JSON object is turned back into text for the superclass to parse. A null
		// detailMessage throws NullPointerException here.
		super(detailMessage.toString(), ovo);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param detailMessage 詳細メッセージ
	 * @param ovo レスポンスOVO
	 * @param requestId リクエストID
	 */
	public MbaasSiteBusinessException(JSONObject detailMessage, Object ovo, String requestId) {
		super(detailMessage.toString(), ovo, requestId);
	}
}
