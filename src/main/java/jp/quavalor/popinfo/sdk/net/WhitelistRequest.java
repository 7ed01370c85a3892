/*
 * Downloads the whitelist of BSSID, ESSID, iBeacon and BLU300 entries for this app and mirrors it
 * into the whitelist database. As with condition loading, the GET carries the last stored
 * Last-Modified time as If-Modified-Since. saveData does nothing when the response hash equals the
 * last stored hash. Otherwise it replaces the whole table in one transaction and records the new
 * hash. A database failure is logged and swallowed rather than thrown, and the old hash is kept,
 * so the next response is applied again.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.DatabaseUtil;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.event.WhitelistDatabase;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ホワイトリストデータをロードします。
 *
 */
public class WhitelistRequest extends ApiRequest<JSONObject> {

	/**
	 * コンストラクタ
	 */
	public WhitelistRequest(Context context){
		super(context);
	}

	/**
	 * ホワイトリストデータを読み込み
	 * @return ホワイトリストデータ
	 */
	@Override
	protected JSONObject loadData(Context context) throws IOException {

        String app_id = AppConfig.getString(context, "POPINFO_APP_ID");
        String url = String.format(UrlHelper.resolveUrl(context,"https://static.popinfo.jp/api/3.0/event/whitelist/android/%s.json?popinfo_id=%s"), app_id, PopinfoStorage.getPopinfoId(context));

        // getJson uses the 20-second base timeouts and throws when the response has no result.
        return getJson(url);
	}

	@Override
	protected void onResponse(HttpURLConnection conn) {
		super.onResponse(conn);
		long lastModified = conn.getLastModified();
		// A value of 0 means there was no Last-Modified header, so the stored time is left as it
		// is.
		if(lastModified == 0L){return;}
		PLog.d("whitelist lastModified :" + lastModified);
		PopinfoStorage.putLong(context, "popinfo_last_modified_white_list", lastModified);
	}

	@Override
	protected void onRequest(HttpURLConnection conn) {
		super.onRequest(conn);
		long ifModifiedSince = PopinfoStorage.getLong(context, "popinfo_last_modified_white_list");
		PLog.d("whitelist ifModified :" + ifModifiedSince);
		conn.setIfModifiedSince(ifModifiedSince);
	}

    /**
     * ホワイトリストデータを保存
     */
    @Override
    protected void saveData(Context context, JSONObject json) throws SdkException {

        List<ContentValues> whitelist = new ArrayList<ContentValues>();

        String hash;
        try {
            hash = json.getString("hash");
            String ldb = PopinfoStorage.getString(context, "popinfo_last_whitelist_hash");
            // An unchanged hash returns before any parsing or database work.
            if(TextUtils.equals(hash, ldb)){
                return;//変更なし
            }
            JSONArray wlitems = json.getJSONArray("whitelist");
            int len = wlitems.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = wlitems.getJSONObject(i);
                String type = item.getString("type");
                ContentValues values = new ContentValues();
                String key;
                // BSSID and iBeacon names are lowercased before the type suffix is added, so AA:BB
                // of type BSSID becomes aa:bb_BSSID. ESSID and BLU300 names keep their case, and
                // any other type is skipped.
                if (type.equals("BSSID") || type.equals("iBeacon")) {
                    key = item.getString("name").toLowerCase();
                    key = key + "_" + type;
                } else if (type.equals("ESSID") || type.equals("BLU300")) {
                    key = item.getString("name");
                    key = key + "_" + type;
                } else {
                    continue;
                }
                values.put("name_type", key);
                // A missing rssi or rssi_out aborts the save with an SdkException before the
                // database is touched.
                values.put("rssi", item.getInt("rssi"));
                values.put("rssi_out", item.getInt("rssi_out"));
                whitelist.add(values);
            }
        } catch (JSONException e) {
            throw new SdkException(e);
        }

        SQLiteDatabase db = null;
        try {
            db = WhitelistDatabase.getDatabase(context);
            db.beginTransaction();
            // The old rows are deleted inside the same transaction, so a failed insert rolls back
            // to the previous list.
            db.delete("whitelist", null, null);
            DatabaseUtil.insertAll(db, "whitelist", whitelist);
            db.setTransactionSuccessful();
			// The hash is stored only when every write succeeded, though it is written just before
			// endTransaction commits.
			PopinfoStorage.putString(context, "popinfo_last_whitelist_hash", hash);
        } catch (SQLiteException e) {
            PLog.e(e);
            // The exception is not rethrown; resetting the stored Last-Modified time to 0 makes
            // the next fetch unconditional.
            PopinfoStorage.putLong(context, "popinfo_last_modified_white_list", 0L);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
