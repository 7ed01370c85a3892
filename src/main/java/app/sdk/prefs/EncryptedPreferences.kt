/*
 * Stores string values encrypted with an Android Keystore key named by keyAlias, and picks the
 * scheme by API level. Below Android M, a value is split into 245-byte pieces and each piece is
 * encrypted with the RSA public key. From M on, the whole value is AES/CBC-encrypted and its IV is
 * stored next to it. ensureKeyReady does its work once per instance, starting from the
 * constructor, and creates the key if it is missing; if that fails, get returns null. putEncrypted
 * writes, and get uses the same version check to pick readChunked or getDecrypted, so reads match
 * the write scheme.
 */
package app.sdk.prefs

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import app.sdk.keystore.KeyStoreHelper
import app.sdk.keystore.RsaCipher
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.KeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec

/**
 * Handled by [EncryptedPreferences] for encrypted [SharedPreferences].
 * Android 6.0未満: RSAによる非対称暗号(公開鍵暗号)にて暗号化する
 * Android 6.0以降: AESによる共通鍵暗号にて暗号化する
 *
 * 本クラスは, keyAliasに対するkeyの存在を確認・初期化する。
 * そのため, 本クラスのインスタンス生成を行った後, 遅くとも書き込み・読み取りまでにはkeyが存在している前提の実装となる。
 *
 * @param keyAlias KeyStore保存時のAlias Constant,
 * @param application Applicationインスタンス,
 * @param preferenceStore Preferenceストア取り回しを委譲する為のDI Interface
 */
class EncryptedPreferences(
    private val keyAlias: String,
    application: Application,
    preferenceStore: PreferenceStore? = null,
) {
    /**
     * Resolved on first access, so the shared SdkPreferenceStore.instance is only touched when no
     * store was injected.
     */
    val sharedPreferences: PreferenceStore by lazy {
        preferenceStore ?: SdkPreferenceStore.instance
    }
    /**
     * Set only when key creation fails in ensureKeyReady; from then on get returns null without
     * reading storage.
     */
    private var disabled = false
    /**
     * Becomes true on the first ensureKeyReady call whatever its outcome, so the key check and
     * creation run at most once per instance.
     */
    private val initialized = AtomicBoolean(false)

    private val keyHelper = KeyStoreHelper(keyAlias)

    init {
        // Runs the one-time key setup during construction, so the later calls from putEncrypted
        // and get return at once.
        ensureKeyReady(application)
    }

    /**
     * 暗号化したデータを指定された鍵: [key]にデータ: [data]として保存します。
     * @param context アプリケーション#Context
     * @param key 保存するKey
     * @param data 保存したデータ
     * @throws KeyException キーストア保存時の例外
     * @throws GeneralSecurityException 暗号操作時の例外
     */
    fun putEncrypted(context: Context, key: String, data: String) {
        ensureKeyReady(context)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // AndroidKeyStore内の公開鍵で245バイトごとに分割して暗号化する
            val bytes = data.toByteArray()

            // Example: 500 bytes give 500/245 + 1 = 3 chunks of 245, 245 and 10 bytes; 490 bytes
            // also give 3, the last one empty, and empty data gives a single empty chunk.
            val sizeChunked = (bytes.size / 245 + 1)
            // The count is stored under the bare key; readChunked reads it back (default 0) to
            // know how many pieces to fetch.
            sharedPreferences.putInt(context, key, sizeChunked)

            for (i in 0 until sizeChunked) {
                // The end index is capped at the data length, so the last chunk holds only the
                // remaining bytes.
                val dataMax = (if (bytes.size > (245 * (i + 1))) 245 * (i + 1) else bytes.size)
                val dataByte = bytes.copyOfRange(245 * i, dataMax)

                val dataOne = try {
                    // The keystore is loaded again for every chunk; only the certificate's public
                    // key is needed to encrypt.
                    val keyStore = KeyStore.getInstance("AndroidKeyStore")
                    keyStore.load(null)

                    val cert = keyStore.getCertificate(keyAlias)
                        ?: throw KeyException("cert is null")
                    val publicKey = cert.publicKey

                    val encryptedBytes =
                        RsaCipher.encryptWithPublicKey(publicKey, dataByte)
                    // URL-safe Base64 with no line wrapping; readChunked decodes with the same
                    // flags.
                    Base64.encodeToString(
                        encryptedBytes,
                        Base64.NO_WRAP or Base64.URL_SAFE
                    )
                } catch (e: KeyStoreException) {
                    // Each checked keystore or cipher failure is rethrown as KeyException and
                    // propagates out of putEncrypted to its caller.
                    throw KeyException(e)
                } catch (e: IOException) {
                    throw KeyException(e)
                } catch (e: NoSuchAlgorithmException) {
                    throw KeyException(e)
                } catch (e: CertificateException) {
                    throw KeyException(e)
                } catch (e: NoSuchPaddingException) {
                    throw KeyException(e)
                } catch (e: InvalidKeyException) {
                    throw KeyException(e)
                } catch (e: BadPaddingException) {
                    throw KeyException(e)
                } catch (e: IllegalBlockSizeException) {
                    throw KeyException(e)
                }

                // Each piece is stored under the key plus an underscore and its index, the same
                // names readChunked builds.
                sharedPreferences.putString(
                    context, (key + "_").plus(
                        (i).toString()
                    ), dataOne
                )
            }
        } else {
            // AES/CBCで暗号化し、IVは別のキーに保存する
            val keySpec = keyHelper.getKey()
            // No IV is passed to init, so the cipher generates its own; it must be read from c.iv
            // and saved, or the value cannot be decrypted.
            val c = Cipher.getInstance("AES/CBC/PKCS7Padding")
            c.init(Cipher.ENCRYPT_MODE, keySpec)
            val encrypted = c.doFinal(data.toByteArray())
            val cipher = Pair(encrypted, c)

            // The IV goes under key + initial_vector, which getDecrypted must find before it can
            // decrypt.
            sharedPreferences.putString(
                context,
                key + "initial_vector",
                Base64.encodeToString(cipher.second.iv, Base64.NO_WRAP)
            )
            // The ciphertext is stored as unwrapped Base64 under the bare key; unlike the RSA
            // path, no chunk count is written.
            sharedPreferences.putString(
                context,
                key,
                Base64.encodeToString(cipher.first, Base64.NO_WRAP)
            )
        }
    }

    /**
     * 指定されたキー: [key]から暗号化されたデータを読み取ります。
     *
     * @param context アプリケーション#Context
     * @param key 保存するKey
     */
    fun getDecrypted(context: Context, key: String): String? {
        val decrypted: String

        try {
            // PreferenceStore.getString returns an empty string for a missing key, so an empty
            // result means nothing is stored and gives null.
            val encrypted = sharedPreferences.getString(context, key)
            if (TextUtils.isEmpty(encrypted)) {
                return null
            }
            val encryptedBytes = Base64.decode(encrypted, Base64.NO_WRAP)

            try {
                val cipher = keyHelper.getKey()
                val iv =
                    sharedPreferences.getString(context, key + "initial_vector")
                val ivBytes =
                    if (TextUtils.isEmpty(iv)) null else Base64.decode(
                        iv,
                        Base64.NO_WRAP
                    )
                // Without the saved IV the CBC ciphertext cannot be decrypted, so null is returned
                // at once.
                if (ivBytes == null) {
                    return null
                }

                val c = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // Same transformation as putEncrypted, now with the saved IV; a wrong key, a wrong
                // IV or altered bytes fail as GeneralSecurityException subclasses and give null.
                c.init(Cipher.DECRYPT_MODE, cipher, IvParameterSpec(ivBytes))
                val decryptedBytes = c.doFinal(encryptedBytes)

                // Both directions use UTF-8, the Kotlin default for toByteArray and
                // String(ByteArray).
                decrypted = String(decryptedBytes)
                return decrypted
            } catch (e: IOException) {
                return null
            }
        } catch (e: GeneralSecurityException) {
            return null
        }
    }

    /**
     * 暗号化するデータ塊が 245 バイトを超える場合は、チャンク分割して保存したためこのメソッドでは分割配列を集結し、
     * [ByteArray] に変換後 [String] をマッピングします。
     *
     * @param context アプリケーション#Context
     * @param key: 保存するKey
     */
    @Throws(KeyException::class)
    fun readChunked(context: Context, key: String): String? {
        var plainData: String? = null

        // Reads the count written by putEncrypted; 0, which is also the result for a missing key,
        // skips the loop and returns null.
        val countChuncked = sharedPreferences.getPreferences(context).getInt(key, 0)
        if (countChuncked > 0) {
            var byteAll = byteArrayOf()

            for (i in 0 until countChuncked) {
                val chunkedData = try {
                    sharedPreferences.getString(context, (key + "_" + (i).toString()))
                } catch (e: GeneralSecurityException) {
                    return null
                }
                // The stored Base64 text is turned into bytes so Base64.decode can take a byte
                // array.
                val byteOne = chunkedData.toByteArray()

                val decryptedBytes: ByteArray? = try {
                    val keyStore = KeyStore.getInstance("AndroidKeyStore")
                    keyStore.load(null)
                    // getEntry with no protection parameter fetches the key pair entry created
                    // under keyAlias.
                    val entry = keyStore
                        .getEntry(keyAlias, null)

                    if (entry is KeyStore.PrivateKeyEntry) {
                        val privateKey = entry.privateKey

                        val base64DecodedBytes = Base64.decode(
                            byteOne,
                            Base64.NO_WRAP or Base64.URL_SAFE
                        )
                        RsaCipher.decryptWithPrivateKey(
                            privateKey,
                            base64DecodedBytes
                        )
                    } else {
                        // Any entry that is not a private key entry gives null, which the check
                        // below turns into a KeyException.
                        null
                    }
                } catch (e: KeyStoreException) {
                    // Checked failures are wrapped in KeyException, as declared by @Throws; get
                    // catches it and returns null.
                    throw KeyException(e)
                } catch (e: IOException) {
                    throw KeyException(e)
                } catch (e: NoSuchAlgorithmException) {
                    throw KeyException(e)
                } catch (e: CertificateException) {
                    throw KeyException(e)
                } catch (e: UnrecoverableEntryException) {
                    throw KeyException(e)
                } catch (e: NoSuchPaddingException) {
                    throw KeyException(e)
                } catch (e: InvalidKeyException) {
                    throw KeyException(e)
                } catch (e: BadPaddingException) {
                    throw KeyException(e)
                } catch (e: IllegalBlockSizeException) {
                    throw KeyException(e)
                }

                if (decryptedBytes == null) {
                    throw KeyException("decrypt failed by unknown error...")
                } else {
                    // Appends the decrypted piece by copying both arrays into a new one, so pieces
                    // join in index order; for example, 245 + 10 bytes give a 255-byte array.
                    val byteAllConcat =
                        ByteArray(byteAll.size + decryptedBytes.size)
                    System.arraycopy(
                        byteAll,
                        0,
                        byteAllConcat,
                        0,
                        byteAll.size
                    )
                    System.arraycopy(
                        decryptedBytes,
                        0,
                        byteAllConcat,
                        byteAll.size,
                        decryptedBytes.size
                    )
                    byteAll = byteAllConcat
                }
            }
            // Decoding happens only after all pieces are joined, so a multi-byte character split
            // at a 245-byte boundary comes back whole.
            plainData = String(byteAll)
        }

        return plainData
    }

    /**
     * Android ver非依存で指定されたキー: [key]から暗号化されたデータを読み取ります。
     *
     * @param context アプリケーション#Context
     * @param key 保存するKey
     */
    fun get(context: Context, key: String): String? {
        // The constructor has already run this, so it returns at once and disabled reflects that
        // first attempt.
        ensureKeyReady(context)
        if (disabled) return null
        return try {
            // Same version split as putEncrypted, so each value is read with the scheme that wrote
            // it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                this.readChunked(context, key)
            } else {
                this.getDecrypted(context, key)
            }
        } catch (e: KeyException) {
            null
        }
    }

    /**
     * Creates the keystore key for keyAlias if it is missing: an AES key from Android M on, an RSA
     * key (which needs a Context) below. compareAndSet lets only one call per instance go past the
     * first line, even with concurrent callers.
     */
    fun ensureKeyReady(context: Context) {
        if (!initialized.compareAndSet(false, true)) return
        // A key that already exists under the alias is reused as it is.
        if (keyHelper.hasKey()) return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyHelper.createAesKey()
            } else {
                keyHelper.createRsaKey(context)
            }
        } catch (e: GeneralSecurityException) {
            // Creation is not retried later, because initialized is already true.
            disabled = true
        }
    }
}
