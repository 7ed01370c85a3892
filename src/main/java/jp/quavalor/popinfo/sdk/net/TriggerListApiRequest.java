/*
 * Downloads the app's trigger list and rebuilds the local wifi, blu300 and ibeacon tables from it.
 * onRequest sends the Last-Modified time kept from an earlier response as If-Modified-Since, and
 * onResponse stores the new one. loadData fetches the JSON, and saveData compares its hash with
 * the last saved one before replacing anything. All parsing happens before the database is opened,
 * so malformed JSON leaves the tables as they were. The hash is saved only together with a
 * successful rewrite, so after a failed write the next identical list is applied again.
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
import jp.quavalor.popinfo.sdk.device.LocalDatabase;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieve and update trigger's list.
 */
public class TriggerListApiRequest extends ApiRequest<JSONObject> {
    public TriggerListApiRequest(Context context){
        super(context);
    }

    @Override
    protected void saveData(Context context, JSONObject data) throws SdkException {
        try {
            SQLiteDatabase db = null;
            List<ContentValues> wifiTriggers = new ArrayList<>();
            List<ContentValues> blu300Triggers = new ArrayList<>();
            List<ContentValues> ibeaconTriggers = new ArrayList<>();

            String hash = data.getString("hash");
            String savedHash = PopinfoStorage.getString(context, "popinfo_last_trigger_list_hash");
            // TextUtils.equals treats a null saved hash as different from the response's hash, so
            // the first list received is not skipped.
            if (TextUtils.equals(hash, savedHash)) {
                // not update
                return;
            }

            // set triggers' parameter
            JSONArray result = data.getJSONArray("infos");
            // Each watch entry of each info becomes one row tagged with that info's info_id. Types
            // other than WiFi, BLU300 and iBeacon produce no row.
            for (int i = 0, len = result.length(); i < len; ++i) {
                JSONObject entry = result.getJSONObject(i);
                long infoId = entry.getLong("info_id");
                JSONArray watches = entry.getJSONArray("watch");
                for (int j = 0, jlen = watches.length(); j < jlen; ++j) {
                    JSONObject d = watches.getJSONObject(j);
                    String type = d.getString("type");
                    ContentValues values = new ContentValues();
                    values.put("info_id", infoId);

                    if (type.equals("WiFi")) {
                        if (d.has("essid")) {
                            values.put("essid", d.getString("essid"));
                        }

                        if (d.has("bssid")) {
                            // BSSIDs are stored lowercase, so "AA:BB" becomes "aa:bb".
                            values.put("bssid", d.getString("bssid").toLowerCase());
                        }

                        if (d.has("rssi")) {
                            values.put("rssi", d.getInt("rssi"));
                        } else {
                            // A missing rssi is stored as -1000, the same value used for the other
                            // two trigger types.
                            values.put("rssi", -1000);
                        }
                        wifiTriggers.add(values);
                    }

                    if (type.equals("BLU300")) {
                        // decrypt_key is required: without it, JSONException aborts the whole
                        // update before the database is touched.
                        values.put("decrypt_key", d.getString("decrypt_key"));
                        if (d.has("device_id")) {
                            values.put("device_id", d.getString("device_id"));
                        }
                        if (d.has("rssi")) {
                            values.put("rssi", d.getInt("rssi"));
                        } else {
                            values.put("rssi", -1000);
                        }
                        blu300Triggers.add(values);
                    } else if (type.equals("iBeacon")) {
                        // uuid is required and lowercased, while major and minor are kept as
                        // strings when present.
                        values.put("uuid", d.getString("uuid").toLowerCase());
                        if (d.has("major")) {
                            values.put("major", d.getString("major"));
                        }
                        if (d.has("minor")) {
                            values.put("minor", d.getString("minor"));
                        }
                        if (d.has("rssi")) {
                            values.put("rssi", d.getInt("rssi"));
                        } else {
                            values.put("rssi", -1000);
                        }
                        ibeaconTriggers.add(values);
                    }
                }
            }

            // All three tables are cleared and refilled in one transaction, so the old triggers
            // survive if any insert fails.
            try {
                db = LocalDatabase.getDatabase(context);
                db.beginTransaction();
                db.delete("wifi", null, null);
                db.delete("blu300", null, null);
                db.delete("ibeacon", null, null);
                DatabaseUtil.insertAll(db, "wifi", wifiTriggers);
                DatabaseUtil.insertAll(db, "blu300", blu300Triggers);
                DatabaseUtil.insertAll(db, "ibeacon", ibeaconTriggers);
                db.setTransactionSuccessful();

                // save hash
                PopinfoStorage.putString(context, "popinfo_last_trigger_list_hash", hash);
            } catch (SQLiteException e) {
                // Resetting the stored Last-Modified to 0 makes the next request unconditional.
                // Because the hash stays unsaved, the same list is fetched and applied again.
                PLog.e(e);
                PopinfoStorage.putLong(context, "popinfo_last_modified_trigger_list", 0);
                throw new SdkException(e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        } catch (JSONException e) {
            throw new SdkException(e);
        }
    }

    @Override
    protected JSONObject loadData(Context context) throws IOException {
        String appId = AppConfig.getString(context, "POPINFO_APP_ID");
        String urlFormat = UrlHelper.resolve(context, "https://static.service.example/api/3.0/trigger/list/android/%s.json?popinfo_id=%s");
        String endPoint = String.format(urlFormat, appId, PopinfoStorage.getPopinfoId(context));
        return getJson(endPoint);
    }

    @Override
    protected void onResponse(HttpURLConnection urlConnection) {
        super.onResponse(urlConnection);
        long lastModified = urlConnection.getLastModified();
        // getLastModified returns 0 when the response has no Last-Modified header, and the
        // previously stored value is then kept.
        if (lastModified == 0) {
            return;
        }
        PLog.d("triggerlist lastModified :" + lastModified);
        PopinfoStorage.putLong(context, "popinfo_last_modified_trigger_list", lastModified);
    }

    @Override
    protected void onRequest(HttpURLConnection urlConnection) {
        super.onRequest(urlConnection);
        long ifModified = PopinfoStorage.getLong(context, "popinfo_last_modified_trigger_list");
        PLog.d("triggerlist ifModified :" + ifModified);
        // A value of 0 leaves the If-Modified-Since header off, so the server sends the full list.
        urlConnection.setIfModifiedSince(ifModified);
    }
}
