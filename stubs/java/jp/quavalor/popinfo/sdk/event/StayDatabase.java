// Stand-in for a part of the push SDK (push service not rebuilt here): the table of devices the user stays near, in memory since no scan runs here.
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

final class StayDatabase {

    private static SQLiteDatabase database;

    static synchronized SQLiteDatabase getWritableDatabase(Context context) {
        if (database == null) {
            database = SQLiteDatabase.create(null);
        }
        return database;
    }

    static SQLiteDatabase getReadableDatabase(Context context) {
        return getWritableDatabase(context);
    }
}
