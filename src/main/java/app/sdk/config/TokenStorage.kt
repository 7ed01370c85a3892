/*
 * Saves, reads and removes access and refresh tokens in an encrypted preference store opened under
 * KEY_ALIAS. A null token passed to either save method removes the entry instead of storing it, so
 * saving null acts like the matching clear method.
 */
package app.sdk.config

import android.app.Application
import app.sdk.prefs.EncryptedPreferences

class TokenStorage(val application: Application) {
    val storage = EncryptedPreferences("KEY_ALIAS", application)

    fun clearAccessToken() {
        storage.sharedPreferences.remove(application, "key_access_token_")
    }

    fun saveAccessToken(accessToken: String?) {
        if (accessToken == null)
            storage.sharedPreferences.remove(application, "key_access_token_")
        else
            storage.putEncrypted(application, "key_access_token_", accessToken)
    }

    fun clearRefreshToken() {
        storage.sharedPreferences.remove(application, "key_refresh_token_")
    }

    fun saveRefreshToken(refreshToken: String?) {
        if (refreshToken == null)
            storage.sharedPreferences.remove(application, "key_refresh_token_")
        else
            storage.putEncrypted(application, "key_refresh_token_", refreshToken)
    }

    fun getAccessToken(): String? {
        // Returns whatever storage.get yields for the access key; only the access token has a
        // getter here.
        return storage.get(application, "key_access_token_")
    }
}
