package app.crypto.api

import android.content.Context
import app.crypto.impl.HybridCryptoSystem

/**
 * RSA・AES暗号化・復号化を提供する暗号WrapperのI/F
 *
 * A encrypt/decrypt interface.
 */
interface CryptoSystem {

    /**
     * 平文を暗号化
     * encrypt plain text.
     */
    fun encrypt(plainByte: ByteArray): ByteArray

    /**
     * 暗号文を復号化
     * decrypt encrypted text.
     */
    fun decrypt(encryptedByte: ByteArray): ByteArray

    /**
     * CryptoSystemの実装ファクトリ
     * Factory of CryptoSystem's implements.
     */
    class Factory(private val alias: String, private val context: Context) {
        fun create(): CryptoSystem {
            return HybridCryptoSystem(alias, context)
        }
    }
}
