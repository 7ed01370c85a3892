/*
 * Holds one whitelist row read at a cursor's current position; StayManager uses only rssiOut,
 * copying it into a new stay as its exit threshold.
 */
package jp.quavalor.popinfo.sdk.event;

import android.database.Cursor;

public class WhitelistEntry {
    public String nameType;
    public int rssi;
    public int rssiOut;

    public WhitelistEntry(Cursor cursor) {
        nameType = cursor.getString(cursor.getColumnIndex("name_type"));
        rssi = cursor.getInt(cursor.getColumnIndex("rssi"));
        rssiOut = cursor.getInt(cursor.getColumnIndex("rssi_out"));
    }
}
