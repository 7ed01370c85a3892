/*
 * Clears the session id by removing its entry from the encrypted preference store under KEY_ALIAS.
 */
package app.sdk.config

import android.app.Application
import app.sdk.prefs.EncryptedPreferences

class SessionManager(val application: Application) {
    val storage = EncryptedPreferences("KEY_ALIAS", application)

    fun clearSession() {
        storage.sharedPreferences.remove(application, "SessionId")
    }
}
