/*
 * Records analytics events in a local SQLite "events" table and uploads them in batches. Callers
 * add events through addValidatedEvent, or through saveEventTracking for internal "_" categories.
 * Both build URL-encoded name/value pairs, append device parameters, insert a row with a
 * millisecond timestamp and schedule a send. Sending runs from an alarm or a broadcast:
 * sendTrackedEvents2 purges rows older than 40 days, then repeatedly builds a JSON batch from the
 * oldest 100 rows (common values appended to each), posts it and deletes 100 rows. The repeat
 * stops when no batch can be built or a step fails. Storing and sending both depend on the config
 * flag and event permission checked by isEventTrackingEnabled.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quavalor.popinfo.sdk.common.BroadcastSender;
import jp.quavalor.popinfo.sdk.common.DatabaseHelper;
import jp.quavalor.popinfo.sdk.common.LocalData;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoConfig;
import jp.quavalor.popinfo.sdk.common.SdkState;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.manager.EventPermission;
import jp.quavalor.popinfo.sdk.manager.SendState;
import jp.quavalor.popinfo.sdk.net.EventSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventTracker {

    /**
     * Reads the trigger name that requestEventSend stores under "send_trigger"; when the intent
     * has none, the send is treated as coming from the alarm.
     */
    public static String getSendTrigger(Context context, @NonNull Intent intent) {

        if (intent.getStringExtra("send_trigger") == null) {
            return "alarm";
        } else {
            return intent.getStringExtra("send_trigger");
        }
    }

    /**
     * Appends four encoded device pairs (model, OS release, SDK version value, push usage) to the
     * stored value, joined by "&", so "a=1" becomes "a=1&pModel=...&pOsVer=...". An empty or null
     * value yields the device pairs alone. Because these pairs are added at save time,
     * buildEventValues drops the same four names from caller input.
     */
    private static String appendDeviceParams(Context context, String event_param) {

        String deviceParams = String.format(
                "%s&%s&%s&%s",
                encodeParam("pModel", android.os.Build.MODEL),
                encodeParam("pOsVer", android.os.Build.VERSION.RELEASE),
                encodeParam("pPopinfoVer", String.valueOf(910)),
                encodeParam("pUsesPush", String.valueOf(PopinfoConfig.usesPush(context)))
                );

        if (TextUtils.isEmpty(event_param)) {
            return deviceParams;
        } else {
            return new StringBuilder(event_param).append("&").append(deviceParams).toString();
        }
    }

    /**
     * Joins a stored event value with the cached common value for upload.
     */
    private static String appendParams(Context context, String event_param, String internalParam) {
        if (TextUtils.isEmpty(event_param)) {
            appendDeviceParams(context, event_param);
        }
        // When the common value is empty, the stored value is returned unchanged.
        if (TextUtils.isEmpty(internalParam)) {
            return event_param;
        } else {
            return new StringBuilder(event_param).append("&").append(internalParam).toString();
        }
    }


    /**
     * Guards the per-event copy of the common value: anything over 1024 characters is replaced by
     * its length alone, so a 1500-character value becomes "OmittedValues=1500".
     */
    private static String omitLongValue(String eventValue) {
        if(eventValue.length() > 1024) {
            return String.format("OmittedValues=%d", eventValue.length());
        }
        return eventValue;
    }


    /**
     * Produces one "name=value" pair with both sides URL-encoded as UTF-8, so spaces become "+"
     * and "&" or "=" inside a value are escaped. For example ("a b", "x&y") gives "a+b=x%26y". A
     * null value is encoded as empty ("k="), while a null name or an encoding failure yields null.
     */
    static String encodeParam(String name, String value) {
        String encodeName;
        String encodeValue;

        if (name == null) {
            return null;
        }
        try {
            if (value == null) {
                value = "";
            }
            encodeName = URLEncoder.encode(name, "UTF-8");
            encodeValue = URLEncoder.encode(value, "UTF-8");
            return encodeName + "=" + encodeValue;
        } catch (UnsupportedEncodingException e) {
            PLog.e(e);
            return null;
        }
    }


    /**
     * Joins the items as encoded pairs separated by "&", so id=5 and src=notification give
     * "id=5&src=notification". A null list gives an empty string, but any item with an empty name
     * makes the whole result null, which addValidatedEvent treats as a rejection.
     */
    public static String buildEventValues(List<PopinfoEventItem> events) {
        PLog.d("<ET> makeEventTrackingValue()");
        StringBuilder eventValueBuilder = new StringBuilder();

        // eventParamsが空の場合は "(空文字)" を返す。
        if (events == null) {
            return eventValueBuilder.toString();
        }

        for(int i = 0; i < events.size(); ++i) {
            String name = events.get(i).getName();
            String val = events.get(i).getValue();

            if (TextUtils.isEmpty(name)) {
                // Key未指定で、パラメータ構造に異常あり。当該イベント送信をAbortする。
                //
                // なお、Key != nullの際は"="付加のみの空文字にはならない。
                PLog.e("<ET> makeEventTrackingValue: EventValue's name is Empty.");
                return null;
            }
            // 端末パラメータ名は除外する
            if (!(name.equals("pModel") || name.equals("pOsVer") || name.equals("pPopinfoVer") || name.equals("pUsesPush"))) {
                if (eventValueBuilder.length() > 0) {
                    eventValueBuilder.append("&");
                }
                PLog.i("<ET> makeEventTrackingValue: name=" + name + " value=" + val);
                eventValueBuilder.append(encodeParam(name, val));
            }
        }
        return eventValueBuilder.toString();
    }

    /**
     * Encodes a single pair for internal events such as the delete count, with no name filtering.
     */
    public static String buildEventParam(String name, String value) {
        PLog.d("<ET> makeEventTrackingValue()");
        PLog.i("<ET> makeEventTrackingValue: name=" + name + " value=" + value);
        return encodeParam(name, value);
    }


    /**
     * The cutoff of 3,456,000,000 ms is 40 × 86,400,000. If any rows were removed, the count is
     * saved as an internal "_event.delete" event, which carries the current time and so survives
     * this purge. On any failure the error is logged and the shared database is closed.
     */
    public static void deleteExpiredEvents(Context context) {
        try {
            //Delete expired(rear 40days) event from events
            long delete_timestamp = new Date().getTime() - 3456000000L;
            int deleted_events_num = DatabaseHelper.getInstance(context).getReadableDatabase().delete("events", "timestamp < " + delete_timestamp, null);
            if (deleted_events_num > 0) {
                //(ET) イベントID： _event.delete
                //  パラメータ：
                //      num ：削除したイベントの数（数値、Integer）
                saveEventTracking(context, "_event.delete", buildEventParam("num",String.valueOf(deleted_events_num)));
            }
            PLog.i("<ET> makeEventTrackingJson delete rows: " + Integer.toString(deleted_events_num));
        } catch (Exception deleteEx) {
            PLog.e(deleteEx);
            DatabaseHelper.close(context, null); //close DB
        }
    }

    //show push event.(_S.push.open)
    public static void sendPushOpenEvent(Context context, long push_id){

        List<PopinfoEventItem> items = new ArrayList<PopinfoEventItem>();

        items.add(new PopinfoEventItem("id", String.valueOf(push_id)));
        items.add(new PopinfoEventItem("src", "notification"));

        // Goes straight to saveEventTracking because addValidatedEvent would refuse the "_"
        // category.
        EventTracker.saveEventTracking(context, "_S.push.open", buildEventValues(items));
    }


    /**
     * イベントを検証してイベントDBに保存する（内部イベントは不可）
     */
    public static boolean addEventTracking2(Context context, String event_category, List<PopinfoEventItem> eventParams) {
        return addValidatedEvent(context, event_category, eventParams, false);
    }

    /**
     * Checks run in this order: null category, bad pairs (null from buildEventValues), category
     * over 128 characters, value over 2048 characters, a "_" prefix unless allowed, then
     * characters outside letters, digits, "-", "_" and ".". The first failure returns false
     * without storing anything. A null parameter list is accepted as an empty value.
     */
    public static boolean addValidatedEvent(Context context, String category, List<PopinfoEventItem> eventParams, boolean allowInternalEvent) {
        String eventValue = "";
        if (category == null) {
            return false;
        }
        if (eventParams != null) {
            eventValue = buildEventValues(eventParams);
        }
        if (eventValue == null) {
            return false;
        }
        if (category.length() > 128) {
            return false;
        }
        if (eventValue.length() > 2048) {
            return false;
        }
        // "_"で始まる内部イベントは許可された場合のみ
        if (!allowInternalEvent && category.startsWith("_")) {
            return false;
        }
        // The pattern is anchored: "shop.visit-1" passes, while "shop visit" fails on the space.
        Pattern typePattern = Pattern.compile("^[0-9a-zA-Z\\-_.]+$");
        Matcher typeMatcher = typePattern.matcher(category);

        if (!typeMatcher.matches()) {
            return false;
        }
        return saveEventTracking(context, category, eventValue);

    }

    /**
     * Builds one upload batch from the oldest 100 event rows, each becoming {name, timestamp,
     * value} with the common value appended, wrapped with a send timestamp and an empty "sessions"
     * array. Returns null when the table is empty or any step throws. A row with an empty name
     * throws, so one such row makes the whole batch null.
     */
    public static JSONObject buildEventJson(Context context) {

        PLog.d("<ET> makeEventTrackingJson()");
        Cursor cursor = null;
        JSONObject eventJson = new JSONObject();
        try {
            SQLiteDatabase reader = DatabaseHelper.getInstance(context).getReadableDatabase();
            JSONArray a_events = new JSONArray();

            cursor = reader.rawQuery(String.format("SELECT id,name,value,timestamp FROM %s ORDER BY timestamp ASC LIMIT %d", "events", 100), null);
            // An empty table returns null, which ends the send loop in sendTrackedEvents2; the
            // finally block still closes the cursor.
            if(cursor.getCount()== 0){
                return null;
            }

            // Eventのコモンデータは一度Stringにしてキャッシュ
            String common_value = EventTracker.buildEventValues(LocalData.getCommonEventItems(context));
            // Truncated once here, since the same common string is attached to every row.
            common_value = omitLongValue(common_value);

            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
            // Formats with a numeric offset such as +0900; until setTimeZone below, it uses the
            // device's default zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            while (cursor.moveToNext()) {
                String eventName = cursor.getString(cursor.getColumnIndex("name"));
                String eventValue = cursor.getString(cursor.getColumnIndex("value"));
                eventValue = appendParams(context, eventValue, common_value);

                String timeString = sdf.format(new Date(cursor.getLong(cursor.getColumnIndex("timestamp"))));
                if (!eventName.equals("") && !timeString.equals("")) {
                    //Arrayにつめる
                    JSONObject eventObj = new JSONObject();
                    eventObj.put("name", eventName);
                    eventObj.put("timestamp", timeString);
                    eventObj.put("value", eventValue);
                    a_events.put(eventObj);
                } else {
                    throw new IllegalArgumentException("Event name or timestamp is empty");
                }
            }
            // イベント日時は端末のタイムゾーン、送信日時のみ日本時間で出力する
            sdf.setTimeZone(tz);
            // setTimeZone must stay after the loop; moving it earlier would also shift every
            // event's timestamp into the Tokyo zone.
            eventJson.put("timestamp", sdf.format(new Date()));
            eventJson.put("events", a_events);
            JSONArray a_sessions = new JSONArray();
            eventJson.put("sessions", a_sessions);
        } catch (Exception jsonEx) {
            PLog.e(jsonEx);
            DatabaseHelper.close(context, null); //close DB
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            PLog.i("<ET> makeEventTrackingJson result: " + eventJson.toString());
        }
        return eventJson;
    }

    /**
     * Entry point for the scheduled send. It does nothing when tracking is disabled and uploads
     * when SendState allows sending. Otherwise it only purges expired rows, so the table still
     * shrinks while uploads are blocked.
     */
    public static void sendTrackedEventsOnAlarm(Context context, Intent intent) {
        if (!isEventTrackingEnabled(context)) {
            PLog.d("<ET> EventTracking is disabled");
        } else {
            if (SendState.canSend(context)) {
                PLog.i("<ET> onEventSendAlarm sendTrackedEvents");
                // 送信トリガーを取得
                String sendTrigger = getSendTrigger(context, intent);
                sendTrackedEvents2(context, sendTrigger);

            } else {
                //期限切れのイベントを削除する
                deleteExpiredEvents(context);

            }
        }
    }


    /**
     * Purges expired rows, then loops: each pass uploads the oldest 100 rows and deletes 100,
     * matching the LIMIT 100 in buildEventJson. The loop stops when no batch can be built or
     * sending throws, leaving unsent rows for the next trigger.
     */
    public static void sendTrackedEvents2(Context context, String trigger) {
        PLog.d("<ET> sendTrackedEvents()");
        PLog.d("<ET> sendTrackedEvents() : EventSend trigger: " + trigger);

        deleteExpiredEvents(context);
        while(true) {
            JSONObject reqJson = EventTracker.buildEventJson(context);

            if (reqJson == null) {
                return;
            }
            //100件単位で送信
            EventSender es = null;
            try {
                es = new EventSender(context, reqJson, trigger);
                es.send();
                // Deletion happens only after send() returns without throwing, so a failed upload
                // keeps its rows.
                DatabaseHelper.deleteEvents(context, 100);
            } catch (IOException | JSONException e) {
                PLog.e(e);
                return;
            }
        }
    }

    // イベントトラッキング添付パラメータをDB(イベントDB)に保存
    public static boolean saveEventTracking(Context context, String eventCategory, String eventValue) {

        // A disabled SDK only logs the event and returns false. When tracking is off, nothing is
        // stored, yet a send is still scheduled and true is returned.
        if (SdkState.isDisabled(context)) {
            PLog.debugLog.write(context, "EventManager addEventTracking " + eventCategory + "/" + eventValue);//logging.
            return false;
        }
        //イベント送信可否
        if (isEventTrackingEnabled(context) == false) {
            EventSendScheduler.schedule(context, eventCategory);
            return true;
        }
        PLog.d("<ET> addEventTracking()");

        TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
        Calendar calendar = Calendar.getInstance(tz);
        // getTimeInMillis gives epoch milliseconds, which do not depend on the zone passed to
        // getInstance; buildEventJson later formats this value in the device zone.
        long timestamp = calendar.getTimeInMillis();

        boolean result = false;
        //イベントトラッキング パラメータに内部値付与
        result = DatabaseHelper.insertEvent(context, eventCategory, appendDeviceParams(context, eventValue), timestamp );
        PLog.i("<ET> addEventTracking: eventKey=" + eventCategory + " eventValue=" + appendDeviceParams(context,eventValue));
        if(result) {
            EventSendScheduler.schedule(context, eventCategory);
        }
        return result;
    }

    /**
     * Broadcasts the EVENT_SEND action with the trigger under "send_trigger", the extra that
     * getSendTrigger reads back.
     */
    public static void requestEventSend(Context context, String sendTriger) {
        Intent intent = new Intent();
        intent.setAction("jp.quavalor.popinfo.sdk.action.EVENT_SEND");

        intent.putExtra("send_trigger", sendTriger);
        BroadcastSender.send(context, intent);
    }

    /**
     * Both the config flag and the event permission must hold; the config flag is checked first.
     */
    public static boolean isEventTrackingEnabled(Context context) {
        if (PopinfoConfig.isEventEnabled(context) == false) {
            return false;
        }
        return EventPermission.isGranted(context);
    }


}
