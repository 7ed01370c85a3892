/*
 * Picks RSA or AES per call. encrypt sends inputs that fit in one RSA block to the RSA key under
 * alias, and larger ones to AesCryptoSystem, whose stored key is wrapped by that same alias. The
 * output carries no marker of which was used, so decrypt tries RSA and falls back to AES.
 */
package app.crypto.impl

import android.content.Context
import android.os.Build
import app.crypto.api.CryptoSystem
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException

/**
 * A Hybrid class of RSA and AES encryptor/decryptor.
 */
internal class HybridCryptoSystem constructor(alias: String, context: Context) : CryptoSystem {

    // データ暗号化用の鍵ペア
    private val rsa: RsaCryptoSystem = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> Api23RsaCryptoSystem(alias, context)
        Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT -> Api18RsaCryptoSystem(alias, context)
        else -> throw NoSuchAlgorithmException("Requires Android4.3 or later")
    }
    /**
     * This instance holds its own RSA wrapper over the same alias as rsa above.
     */
    private val aes: AesCryptoSystem = AesCryptoSystem(alias, context)

    /**
     * 暗号化
     */
    override fun encrypt(plainByte: ByteArray): ByteArray {
        // 2048 / 8 - 11 = 245, which is 256-byte blocks minus 11 bytes of PKCS#1 padding. For
        // example, 245 bytes go to RSA and 246 bytes go to AES.
        if (2048 / 8 - 11 < plainByte.size) {
            // RSA暗号におけるデータサイズ上限を超えるとき、AESで暗号化して結果を返す
            return aes.encrypt(plainByte)
        }

        return rsa.encrypt(plainByte)
    }

    /**
     * 復号化
     */
    override fun decrypt(encryptedByte: ByteArray): ByteArray {
        try {
            // Any GeneralSecurityException from RSA, such as bad padding on AES output, sends the
            // input to AES; other exception types propagate.
            return rsa.decrypt(encryptedByte)
        } catch (e: GeneralSecurityException) {
            return aes.decrypt(encryptedByte)
        }
    }
}
