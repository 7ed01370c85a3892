// Stand-in for a part of the push SDK (push service not rebuilt here): its local trigger tables, in memory since no trigger list is fetched here.
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ConditionDatabase {

    private static SQLiteDatabase database;

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            database = SQLiteDatabase.create(null);
        }
        return database;
    }
}
