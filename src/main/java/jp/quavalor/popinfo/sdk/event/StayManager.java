/*
 * Tracks which nearby devices are currently staying, using a local stay_list table, and turns
 * arrivals and departures into internal events. updateStay looks up the device's stay row. Without
 * one, a matching whitelist row starts a stay and records "_<category>.in". With one, an RSSI
 * below the stored exit threshold ends the stay and records "_<category>.out"; otherwise the row's
 * strongest RSSI and update time are refreshed. flushExpiredStays ends stays not refreshed within
 * a time window, and sendStayData hands uploading to StaySender.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.LocalData;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.device.DeviceInfo;
import jp.quavalor.popinfo.sdk.net.StaySender;

public final class StayManager {

    /**
     * An IOException from the upload is logged and not rethrown.
     */
    public static void sendStayData(Context context) {
        try {
            new StaySender(context).send();
        } catch (IOException e) {
            PLog.e(e);
        }
    }

    /**
     * Ends every stay in the category whose updated time falls outside [now − minutesOut, now].
     * The value is converted from minutes to milliseconds before it is subtracted from the clock.
     * Rows dated after now are also caught.
     */
    public static void flushExpiredStays(Context context, String category, long minutesOut) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // For example, minutesOut = 10 gives 600,000 ms, so a row last updated 11 minutes ago
            // falls outside the window and its stay ends.
            long minout = minutesOut * 60L * 1000L;

            db = StayDatabase.getWritableDatabase(context);
            // The query, the per-row removal and the bulk delete share one transaction. It commits
            // only if setTransactionSuccessful is reached; otherwise endTransaction in finally
            // rolls it back.
            db.beginTransaction();

            long now = System.currentTimeMillis();
            String[] whereArgs = {category, String.valueOf(now - minout), String.valueOf(now)};
            // updatedが範囲外のものを探して処理する
            cursor = db.query("stay_list", null, "event_category = ? AND updated NOT BETWEEN ? AND ?", whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                final StayEntry stay = new StayEntry(cursor);
                removeStay(context, stay);
            }
            db.delete("stay_list", "event_category = ? AND updated NOT BETWEEN ? AND ?", whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * With rssiOut -80, a reading of -85 ends the stay, while -70 refreshes it. A device with no
     * stay and no whitelist match is ignored.
     */
    public static void updateStay(Context context, DeviceInfo device) {
        StayEntry stay = findStay(context, device);
        if (stay == null) {
            WhitelistEntry wl = findWhitelistEntry(context, device);
            if (wl != null) {
                insertStay(context, device, wl);
            }
        } else if (device.getRssi() < stay.rssiOut) {
            removeStay(context, stay);
        } else {
            refreshStay(context, device, stay);
        }
    }

    /**
     * Keeps max_rssi as the strongest reading of the stay: a stored -60 with a new -65 stays -60.
     * Rows are matched by event_value, the same key that findStay and removeStay use.
     */
    private static void refreshStay(Context context, DeviceInfo device, StayEntry stay) {
        try {
            SQLiteDatabase db = StayDatabase.getWritableDatabase(context);
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("max_rssi", Math.max(device.getRssi(), stay.maxRssi));
            values.put("updated", now);
            db.update("stay_list", values, "event_value = ?", new String[]{stay.eventValue});
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /**
     * The in event is saved before the row insert, with the raw reading appended unencoded as
     * "&rssi=". The whitelist's rssi_out becomes the stay's exit threshold, and max_rssi starts at
     * the current reading. A SQLException from insertOrThrow on a conflicting row is logged.
     */
    private static void insertStay(Context context, DeviceInfo device, WhitelistEntry wl) {
        // デバイスを記録
        LocalData.saveDevice(context, device);
        // イベント記録
        final String eventValue = device.getEventValue();
        final String category = device.getCategory();
        final int rssi = device.getRssi();
        EventTracker.saveEventTracking(context, "_" + category + ".in", eventValue + "&rssi=" + rssi);

        try {
            SQLiteDatabase db = StayDatabase.getWritableDatabase(context);
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("event_value", eventValue);
            values.put("event_category", category);
            values.put("rssi_out", wl.rssiOut);
            values.put("max_rssi", rssi);
            values.put("updated", now);
            db.insertOrThrow("stay_list", null, values);
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /**
     * Records the out event with the stay's strongest RSSI before deleting its row by event_value.
     */
    private static void removeStay(Context context, StayEntry stay) {
        // イベント記録
        final String category = stay.eventCategory;
        final String eventValue = stay.eventValue;
        EventTracker.saveEventTracking(context, "_" + category + ".out", eventValue + "&maxRssi=" + stay.maxRssi);
        try {
            SQLiteDatabase db = StayDatabase.getWritableDatabase(context);
            db.delete("stay_list", "event_value = ?", new String[]{eventValue});
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /**
     * Returns the first stay row for the device's event value, or null when there is none or the
     * query fails; updateStay treats null as not staying.
     */
    private static StayEntry findStay(Context context, DeviceInfo device) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = StayDatabase.getReadableDatabase(context);
            cursor = db.query("stay_list", null, "event_value = ?", new String[]{device.getEventValue()}, null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new StayEntry(cursor);
        } catch (SQLiteException e) {
            PLog.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The selection comes whole from the device, with no bound arguments. Null means the device
     * matches no whitelist row, so no stay is started.
     */
    private static WhitelistEntry findWhitelistEntry(Context context, DeviceInfo device) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = StayDatabase.getReadableDatabase(context);
            cursor = db.query("whitelist", null, device.getWhitelistSelection(), null, null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new WhitelistEntry(cursor);
        } catch (SQLiteException e) {
            PLog.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
