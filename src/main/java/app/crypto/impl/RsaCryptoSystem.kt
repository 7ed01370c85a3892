package app.crypto.impl

import android.content.Context
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher

/**
 * RSA with a key pair kept in a key store under the alias: encrypts with the public key and
 * decrypts with the private key. The pair is generated on first use. Subclasses give the store,
 * the cipher and the key generation of their API level.
 */
internal abstract class RsaCryptoSystem(private val alias: String, protected val context: Context) {

    protected abstract fun createKeyStore(): KeyStore

    protected abstract fun createCipher(): Cipher

    protected abstract fun generateKeyPair(alias: String)

    protected abstract fun getPrivateKey(keyStore: KeyStore, alias: String): Key

    protected abstract fun getPublicKey(keyStore: KeyStore, alias: String): Key

    private fun loadKeyStore(): KeyStore {
        val keyStore = createKeyStore()
        keyStore.load(null)
        if (!keyStore.containsAlias(alias)) {
            generateKeyPair(alias)
        }
        return keyStore
    }

    fun encrypt(plainByte: ByteArray): ByteArray {
        val cipher = createCipher()
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(loadKeyStore(), alias))
        return cipher.doFinal(plainByte)
    }

    fun decrypt(encryptedByte: ByteArray): ByteArray {
        val cipher = createCipher()
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(loadKeyStore(), alias))
        return cipher.doFinal(encryptedByte)
    }
}
