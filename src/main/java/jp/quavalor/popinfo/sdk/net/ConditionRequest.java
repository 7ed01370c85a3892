/*
 * Fetches the event-action condition list for this app and installation and stores it in the
 * condition database. The GET is conditional: onResponse records the Last-Modified time and
 * onRequest sends it back as If-Modified-Since on the next call, so an unchanged list ends in the
 * base class's non-200 error instead of a reload. saveData first parses every condition, and only
 * then writes all three tables in one transaction, so malformed JSON never leaves a partial write.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.ConfigUtil;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.event.ConditionDatabase;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * シナリオデータをロードします。
 *
 */
public class ConditionRequest extends ApiRequest<JSONObject> {

	/** コンストラクタ */
	public ConditionRequest(Context context){
		super(context);
	}

	/**
	 * シナリオデータを読み込み
	 */
	@Override
	protected JSONObject loadData(Context context) throws IOException {

		String app_id = AppConfig.getString(context, "POPINFO_APP_ID");

		// The template goes through UrlHelper.resolveUrl before the app id and popinfo id are
		// filled in.
		String url = String.format(UrlHelper.resolveUrl(context,"https://event-action.popinfo.jp/v1/condition/android/%s?popinfo_id=%s"), app_id, PopinfoStorage.getPopinfoId(context));

		long timeout = DEFAULT_TIMEOUT;
		String timeoutStr = ConfigUtil.getString(context, "popinfo_eventaction_timeout");
		try {
			if (timeoutStr != null) {
				int timeoutInt = Integer.valueOf(timeoutStr);
				// The configured timeout is in seconds and is used only from 5 to 60. For example,
				// "30" gives 30000 ms, while "3", "90" or a non-number keeps the 10-second
				// default.
				if(timeoutInt>=5 && timeoutInt <=60) {
					timeout = timeoutInt * 1000L;
				}
			}
		}catch (NumberFormatException e) {
			PLog.e(e);
		}

		return getJsonWithTimeout(url, (int) timeout, (int) timeout);
	}

	@Override
	protected void onResponse(HttpURLConnection conn) {
		super.onResponse(conn);
		long lastModified = conn.getLastModified();
		// A value of 0 means the response had no Last-Modified header, so the stored time is kept.
		if(lastModified == 0L){return;}
		PLog.d("event-action lastModified :" + lastModified);
		PopinfoStorage.putLong(context, "popinfo_last_modified_event_action_condition", lastModified);
	}

	@Override
	protected void onRequest(HttpURLConnection conn) {
		super.onRequest(conn);
		long ifModifiedSince = PopinfoStorage.getLong(context, "popinfo_last_modified_event_action_condition");
		PLog.d("event-action ifModified :" + ifModifiedSince);
		conn.setIfModifiedSince(ifModifiedSince);
	}

	/** タイムアウト 10秒 */
	private static final int DEFAULT_TIMEOUT = 10 * 1000;

	@Override
	protected void saveData(Context context, JSONObject json) throws SdkException {
		List<ContentValues> conditions = new ArrayList<ContentValues>();
		List<ContentValues> periods = new ArrayList<ContentValues>();
		List<Long> counts = new ArrayList<Long>();

		try {
            JSONArray conditionArray = json.getJSONArray("conditions");
			// An empty list returns before the database is opened, leaving the stored conditions
			// untouched.
			if (conditionArray == null || conditionArray.length() == 0){
				return;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			int conditionNum = conditionArray.length();
			for(int i=0; i<conditionNum; i++){
				JSONObject cond = conditionArray.getJSONObject(i);
				ContentValues v = new ContentValues();
				long cid = cond.getLong("condition_id");

				v.put("condition_id", cid);
				v.put("max_total_count", cond.getInt("max_total_count"));
				v.put("max_total_count_per_day", cond.getInt("max_total_count_per_day"));
				v.put("category", cond.getString("category"));
				v.put("target", cond.getString("target"));
				v.put("is_active", cond.getBoolean("is_active") ? 1 : 0);

				JSONObject trigger = cond.getJSONObject("trigger");

				JSONArray events = trigger.getJSONArray("event_name");
				// Event names are stored as a quoted comma list; for example, ["open","buy"]
				// becomes "open","buy".
				StringBuilder evebtStr = new StringBuilder();
				for (int j = 0; j < events.length(); j++) {
					evebtStr.append("\"");
					evebtStr.append(events.get(j).toString());
					evebtStr.append("\"");

					if(j+1<events.length()){
						evebtStr.append(",");
					}
				}
				v.put("event_name", evebtStr.toString());

				conditions.add(v);

				JSONArray periodArray = trigger.getJSONArray("period");
				for(int j=0; j<periodArray.length(); j++) {
					JSONObject period = periodArray.getJSONObject(j);
					v = new ContentValues();
					try{
						// Dates must carry a numeric zone offset such as +0900 after the seconds,
						// and any unparsable date aborts the whole save.
						long startTime = sdf.parse(period.getString("start")).getTime();
						long endTime = sdf.parse(period.getString("end")).getTime();
						v.put("condition_id", cid);
						v.put("start_time", startTime);
						v.put("end_time", endTime);
						periods.add(v);
					}catch(ParseException e){
						throw new SdkException(e);
					}
				}
				// Each condition id collected here gets a counter row later.
				counts.add(cid);
			}
		} catch (JSONException e) {
			throw new SdkException(e);
		}

		SQLiteDatabase db = null;
		try {
			db = ConditionDatabase.getDatabase(context);
			db.beginTransaction();
			for(ContentValues c:conditions){
				db.replaceOrThrow("condition", null, c);
			}
			// Periods are deleted and rebuilt in full, while condition rows are only replaced one
			// by one, so conditions absent from this response keep their rows.
			db.delete("condition_period", null, null);
			for(ContentValues c:periods){
				db.insertOrThrow("condition_period", null, c);
			}
			for(Long id:counts){
				// INSERT OR IGNORE keeps the existing counts for ids that already have a row.
				String sql = "INSERT OR IGNORE INTO condition_count (condition_id) VALUES ("+id+")";
				db.execSQL(sql);
			}

			// Without this mark, endTransaction rolls back every write above.
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			PLog.e(e);
			// Clearing the stored Last-Modified time to 0 means no If-Modified-Since is sent next
			// time, so the list is downloaded again in full.
			PopinfoStorage.putLong(context, "popinfo_last_modified_event_action_condition", 0L);
			throw new SdkException(e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}
}
