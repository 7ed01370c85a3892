/*
 * Wraps one private SharedPreferences file whose name each subclass supplies through
 * getPreferenceName. Every accessor opens the file from the given Context. Writes go through
 * apply, which updates memory at once and saves to disk in the background. getString maps a
 * missing or null value to an empty string, so callers test for emptiness rather than null.
 */
package app.sdk.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * 自動暗号化を行わないSDK用のSharedPreferencesを取扱うクラス
 */
abstract class PreferenceStore {
    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            getPreferenceName(),
            Context.MODE_PRIVATE
        )
    }

    abstract fun getPreferenceName(): String

    fun remove(context: Context, nameKey: String) {
        val editor = getPreferences(context).edit()
        editor.remove(nameKey)
        editor.apply()
    }

    fun putInt(context: Context, nameKey: String, data: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt(nameKey, data)
        editor.apply()
    }

    fun putString(context: Context, nameKey: String, data: String) {
        val editor = getPreferences(context).edit()
        editor.putString(nameKey, data)
        editor.apply()
    }

    fun getString(context: Context, nameKey: String): String {
        return getPreferences(context).getString(nameKey, "") ?: ""
    }
}
