/*
 * Fetches new info messages from the server and stores them in the message content provider.
 * loadData builds a GET URL from the stored popinfo ID, the screen density, the trigger and, once
 * one has been saved, the last message time. saveData takes a JSON object with a "time" string and
 * an "info_list" array. The time that saveData writes under popinfo_last_message_time is what the
 * next loadData sends as time_from, so each fetch starts where the previous saved one ended.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.PopinfoMessageProvider;
import jp.quavalor.popinfo.sdk.common.MessageUri;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListApiRequest extends ApiRequest<JSONObject>{
    /**
     * Passed unchanged as the trigger query parameter of the list URL.
     */
    private String trigger;

    public InfoListApiRequest(Context context, String trigger){
        super(context);
        this.trigger = trigger;
    }

    @Override
    protected void saveData(Context context, JSONObject data)throws SdkException {
        try {
            // Stored for the empty list too, so even an empty response advances the time_from
            // sent by the next request.
            String lastTime = data.getString("time");
            JSONArray list = data.getJSONArray("info_list");
            // A missing info_list key throws JSONException, which surfaces as SdkException. An
            // empty array only records the time and leaves the provider and the updated flag
            // untouched.
            if (list == null || list.length() == 0) {
                // no data
                PopinfoStorage.putString(context, "popinfo_last_message_time", lastTime);
                return;
            }

            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // The locale's default pattern is replaced and times are read as Tokyo time, so a
            // message time of 09:00:00 becomes the epoch millis of 00:00:00 UTC on the same day.
            SimpleDateFormat format =
                    (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context);
            format.applyPattern("yyyy/MM/dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

            // Walks the array from last to first, so the last entry of the response is inserted
            // first.
            for (int i = list.length() - 1; i >= 0; --i) {
                JSONObject msg = list.getJSONObject(i);

                values.put("_id", msg.getString("id"));
                values.put("type", msg.getString("type"));
                values.put("test", msg.getString("test"));
                values.put("shop", msg.getString("shop"));
                values.put("icon", msg.getString("icon"));
                values.put("title", msg.getString("title"));
                values.put("content_type", msg.getString("content-type"));
                values.put("content", msg.getString("content"));
                values.put("url", msg.optString("url"));
                // A time that does not match the pattern throws ParseException, which aborts the
                // loop. Messages already inserted stay, but the last message time is not stored.
                values.put("sent", format.parse(msg.getString("time")).getTime());
                values.put("category", msg.optString("category"));

                // check duplicate
                String selection = "_id = ?";
                String[] selectionArgs = new String[] { msg.getString("id") };
                // An existing row with the same _id is left as it is. Only new messages are
                // inserted, with read 0 and visible 1, and a null cursor skips the message.
                Cursor c = context.getContentResolver().query(MessageUri.getContentUri(context), null,
                        selection, selectionArgs, null);
                if (c != null) {
                    if (!c.moveToFirst()) {
                        values.put("read", 0);
                        values.put("visible", 1);
                        resolver.insert(MessageUri.getContentUri(context), values);
                    }
                    c.close();
                }

                // The same ContentValues is reused, so it is emptied before the next message.
                values.clear();
            }
            // Trimming runs after all inserts, and the time and updated flag are stored only once
            // the whole list went through.
            PopinfoMessageProvider.limitMessages(context);
            PopinfoStorage.putString(context, "popinfo_last_message_time", lastTime);
            PopinfoStorage.setMessagesUpdated(context, true);
        } catch (JSONException e) {
            throw new SdkException(e);
        } catch (ParseException e) {
            throw new SdkException(e);
        }
    }

    @Override
    protected JSONObject loadData(Context context) throws IOException {
        String id = PopinfoStorage.getPopinfoId(context);
        String lastTime = PopinfoStorage.getString(context, "popinfo_last_message_time");

        // Formatted through %s, so a density of 2.0 appears in the URL as "2.0".
        float density = context.getResources().getDisplayMetrics().density;

        String endpoint = UrlHelper.resolve(context, "https://users.service.example/api/3.0/info/list/android/%s/?density=%s&trigger=%s");

        endpoint = String.format(endpoint, id, density, trigger);

        // With no stored time, the first request omits time_from and asks for the list without a
        // lower bound.
        if (lastTime != null) {
            endpoint += "&time_from=" + lastTime;
        }
        return getJson(endpoint);
    }
}
