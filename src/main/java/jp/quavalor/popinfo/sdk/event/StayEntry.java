/*
 * Holds one stay_list row read at a cursor's current position: event value, category, exit RSSI
 * threshold, strongest RSSI seen, and last update time in milliseconds.
 */
package jp.quavalor.popinfo.sdk.event;

import android.database.Cursor;

public class StayEntry {
    public String eventValue;
    public String eventCategory;
    public int rssiOut;
    public int maxRssi;
    public long updated;

    public StayEntry(Cursor cursor) {
        eventValue = cursor.getString(cursor.getColumnIndex("event_value"));
        eventCategory = cursor.getString(cursor.getColumnIndex("event_category"));
        rssiOut = cursor.getInt(cursor.getColumnIndex("rssi_out"));
        maxRssi = cursor.getInt(cursor.getColumnIndex("max_rssi"));
        updated = cursor.getLong(cursor.getColumnIndex("updated"));
    }
}
