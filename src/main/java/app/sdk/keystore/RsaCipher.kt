/*
 * Wraps RSA encryption and decryption with javax.crypto Cipher, building the transformation name
 * from two masked arrays each time a cipher is needed. Each operation gets a fresh Cipher,
 * initialises it with the given key and runs doFinal over the whole input in one call.
 */
package app.sdk.keystore

import java.security.PrivateKey
import java.security.PublicKey
import javax.crypto.Cipher
import kotlin.experimental.xor

object RsaCipher {
    /**
     * Both arrays must have the same length, because getCipher indexes transformationMask using
     * the indices of transformationChars.
     */
    val transformationChars =
        charArrayOf(134.toChar(), 176.toChar(), 54.toChar(), 221.toChar(), 244.toChar(), 61.toChar(), 56.toChar(), 146.toChar(), 185.toChar(), 178.toChar(), 241.toChar(), 195.toChar(), 107.toChar(), 243.toChar(), 140.toChar(), 87.toChar(), 184.toChar(), 217.toChar(), 105.toChar(), 14.toChar())
    val transformationMask = charArrayOf(212.toChar(), 227.toChar(), 119.toChar(), 242.toChar(), 177.toChar(), 126.toChar(), 122.toChar(), 189.toChar(), 233.toChar(), 249.toChar(), 178.toChar(), 144.toChar(), 90.toChar(), 163.toChar(), 237.toChar(), 51.toChar(), 220.toChar(), 176.toChar(), 7.toChar(), 105.toChar())

    // The transformation name is stored XOR-masked and decoded on each call
    fun getCipher(): Cipher {
        val transformation = CharArray(transformationChars.size)
        for (i in transformationChars.indices) {
            // Each character is narrowed to a byte, XORed with the mask byte at the same index,
            // then widened back to a char.
            transformation[i] = transformationChars[i].toByte().xor(transformationMask[i].toByte()).toChar()
        }
        return Cipher.getInstance(String(transformation))
    }

    fun decryptWithPrivateKey(key: PrivateKey, encryptedBytes: ByteArray): ByteArray {
        val cipher = getCipher()
        cipher.init(Cipher.DECRYPT_MODE, key)
        // The whole input goes through a single doFinal, and RSA ciphers reject input longer than
        // the key's block size.
        return cipher.doFinal(encryptedBytes)
    }

    fun encryptWithPublicKey(key: PublicKey, value: ByteArray): ByteArray {
        val cipher = getCipher()
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(value)
    }
}
