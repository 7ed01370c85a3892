// Stand-in for a part of the push SDK (push service not rebuilt here): inserts rows into one of its tables.
package jp.quavalor.popinfo.sdk.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class DatabaseUtil {

    public static void insertAll(SQLiteDatabase db, String table, List<ContentValues> rows) {
        for (ContentValues row : rows) {
            db.insertOrThrow(table, null, row);
        }
    }
}
