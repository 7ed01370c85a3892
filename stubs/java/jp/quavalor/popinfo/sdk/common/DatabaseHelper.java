// Stand-in for a part of the push SDK (push service not rebuilt here): the table of tracked events.
package jp.quavalor.popinfo.sdk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "popinfo_events.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static boolean insertEvent(Context context, String name, String value, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        values.put("timestamp", timestamp);
        return getInstance(context).getWritableDatabase().insert("events", null, values) != -1;
    }

    /** Deletes the oldest count events, the ones the last batch sent. */
    public static void deleteEvents(Context context, int count) {
        getInstance(context).getWritableDatabase().execSQL(
                "DELETE FROM events WHERE id IN (SELECT id FROM events ORDER BY timestamp ASC LIMIT ?)",
                new Object[]{count});
    }

    public static synchronized void close(Context context, SQLiteDatabase db) {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
