/*
 * Reports fired triggers to the server and records what the server says about each. The
 * constructor turns the map of info IDs to events into a triggers array with a timestamp. loadData
 * posts it, and saveData reads the processed array and writes rows into the sent and do_not_retry
 * tables inside one transaction.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.device.LocalDatabase;
import jp.quavalor.popinfo.sdk.device.TriggerEvent;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerSendApiRequest extends ApiRequest<JSONObject> {

    private JSONObject body;

    public TriggerSendApiRequest(Context context, final HashMap<Long, TriggerEvent> triggeredTriggers) throws JSONException {
        super(context);
        body = new JSONObject();
        JSONArray triggers = new JSONArray();

        // There is one entry per info ID, since map keys are unique, and the order follows the
        // HashMap's iteration.
        for (Map.Entry<Long, TriggerEvent> entry : triggeredTriggers.entrySet()) {
            JSONObject trigger = new JSONObject();
            trigger.put("info_id", entry.getKey());
            trigger.put("event", entry.getValue().getEvent());
            triggers.put(trigger);
        }

        body.put("triggers", triggers);
        body.put("timestamp", currentTimestamp());
    }


    @Override
    protected synchronized JSONObject loadData(Context context) throws IOException {
        String appliId = AppConfig.getString(context, "POPINFO_APP_ID");
        String id = PopinfoStorage.getPopinfoId(context);
        String endPoint = String.format(UrlHelper.resolve(context, "https://users.service.example/api/3.0/trigger/send/android/%s/%s/"), appliId, id);

        return postJson(endPoint, body);
    }

    @Override
    protected void saveData(Context context, JSONObject data)throws SdkException {
        SQLiteDatabase db = null;
        try {
            db = LocalDatabase.getDatabase(context);
            db.beginTransaction();
            JSONArray processed = data.getJSONArray("processed");
            int size = processed.length();
            for (int i = 0; i < size; ++i) {
                JSONObject item = processed.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("info_id", item.getLong("info_id"));
                String status = item.getString("status");
                String table = null;
                // Sent rows carry only info_id, and do_not_retry rows also get a window starting
                // now. Any other status is skipped.
                if ("sent".equals(status)) {
                    table = "sent";
                } else if ("do_not_retry".equals(status)) {
                    long now = System.currentTimeMillis();
                    table = "do_not_retry";
                    values.put("start", now);
                    // The interval is in seconds: 600 gives an end 600000 ms after start, and the
                    // 1000L keeps the product in long arithmetic.
                    values.put("end", now + item.getInt("interval") * 1000L);
                } else {
                    continue;
                }
                // replaceOrThrow replaces an existing row that conflicts on a unique constraint
                // instead of failing.
                db.replaceOrThrow(table, null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e){
            PLog.e(e);
        } catch (JSONException e) {
            throw new SdkException(e);
        } finally {
            if (db != null){
                db.endTransaction();
            }
        }
    }

}
