/*
 * Encrypts and decrypts with AES/CBC/PKCS7 using one key and one IV that are made once and kept in
 * SharedPreferences. On first use, ensureKeysLoaded either reads the stored Base64 strings or
 * calls generateAndStoreKey, which derives random bytes with PBKDF2, RSA-encrypts them through the
 * wrapper and saves them. The strings are then RSA-decrypted into the key and iv fields. Stored
 * data stays readable only while both preference entries and the RSA key under alias remain.
 */
package app.crypto.impl

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * データをAES暗号化・復号化するクラス（パディングはPKCS7固定です）。
 * Wrapper class of the AES encryptor/decryptor. Padding is fixed with PKCS7.
 *
 * @param alias AndroidKeyStoreの鍵エイリアス。
 * alias of AndroidKeyStore.
 * @param context コンテキスト
 * Context.
 */
internal class AesCryptoSystem constructor(private val alias: String, private val context: Context) {

    companion object {
        private const val SHARED_PREFERENCE_NAME = "jp.co.qualabex.library.salmontalker"
        private const val KEY_AES_KEY = "$SHARED_PREFERENCE_NAME.AESCryptoSystem.AES_KEY"
        private const val KEY_AES_IV = "$SHARED_PREFERENCE_NAME.AESCryptoSystem.AES_IV"
    }

    /**
     * Both directions reuse this one Cipher, so each call runs init before doFinal.
     */
    private val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    private var key: ByteArray? = null
    private var iv: ByteArray? = null
    /**
     * The RSA key under alias only wraps the stored AES key and IV. Construction fails below
     * Android 4.3.
     */
    private val wrapper: RsaCryptoSystem = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> Api23RsaCryptoSystem(alias, context)
        Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT -> Api18RsaCryptoSystem(alias, context)
        else -> throw NoSuchAlgorithmException("Requires Android4.3 or later")
    }

    /**
     * キーを読み込み。
     */
    private fun ensureKeysLoaded() {
        // Both fields are reloaded if either is null. After the first call, the cached values skip
        // the preferences and RSA.
        if (key == null || iv == null) {
            val preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            // restore or generate AES key, iv parameters.
            val storedKeyString = preference.getString(KEY_AES_KEY, null) ?: generateAndStoreKey(preference, KEY_AES_KEY, 256)
            val storedIvString = preference.getString(KEY_AES_IV, null) ?: generateAndStoreKey(preference, KEY_AES_IV, 128)

            // decrypt AES key, iv parameters.
            key = wrapper.decrypt(Base64.decode(storedKeyString, Base64.DEFAULT))
            iv = wrapper.decrypt(Base64.decode(storedIvString, Base64.DEFAULT))
        }
    }

    /**
     * 暗号化キーを生成し、プリファレンスに保存。その後生成した暗号化キーを返却。
     */
    private fun generateAndStoreKey(preference: SharedPreferences, storeKey: String, keyLength: Int): String {

        val editor = preference.edit()

        val salt = ByteArray(8)
        SecureRandom().nextBytes(salt)
        val password = UUID.randomUUID().toString().toCharArray()
        // This uses 32 iterations, and keyLength is in bits: 256 gives a 32-byte AES key and 128
        // gives a 16-byte IV, the AES block size.
        val keySpec = PBEKeySpec(password, salt, 32, keyLength)

        // 鍵だけ取り出す。
        // take a key only.
        val pbkdfKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec)
        val encryptedKey = wrapper.encrypt(pbkdfKey.encoded)

        val result = Base64.encodeToString(encryptedKey, Base64.DEFAULT)
        editor.putString(storeKey, result)

        // apply writes to disk asynchronously, so the new string is returned directly instead of
        // being read back.
        editor.apply()

        return result
    }

    /**
     * 暗号文を復号化
     */
    fun decrypt(encryptedByte: ByteArray): ByteArray {
        // This must run first, or key and iv could still be null when the specs are built.
        ensureKeysLoaded()
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return cipher.doFinal(encryptedByte)
    }

    /**
     * 平文を暗号化
     */
    fun encrypt(plainByte: ByteArray): ByteArray {
        ensureKeysLoaded()
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return cipher.doFinal(plainByte)
    }
}
