/*
 * Posts an event log payload for this app and installation, with the trigger text in the query
 * string, and returns the response's "result" object; nothing is saved afterwards.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;

import org.json.JSONObject;

/**
 * イベントログ送信クライアントです。
 *
 */
public class EventLogRequest extends ApiRequest<JSONObject> {
	/**
	 * The JSON body is sent as given; a null payload sends an empty body.
	 */
	private JSONObject payload;
    private String trigger;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param payload POSTするデータ
     * @param trigger 送信のきっかけ
	 */
	public EventLogRequest(Context context, JSONObject payload, String trigger){
		super(context);

		PLog.d("<ET> EventLogApiRequest()");

		this.payload = payload;
        this.trigger = trigger;
	}

	/** データを読み込み */
	@Override
	protected JSONObject loadData(Context context) throws IOException{
		String popinfoId = PopinfoStorage.getPopinfoId(context);
		String appId = AppConfig.getString(context, "POPINFO_APP_ID");
        String fmt = "https://events.popinfo.jp/api/3.0/event/log/android/%s/%s/?trigger=%s";
        String url = String.format(UrlHelper.resolveUrl(context, fmt), appId, popinfoId, trigger);

		// postJsonDefault uses the 20-second base timeouts and throws when the response has no
		// result object.
		return postJsonDefault(url, payload);
	}

}
