/*
 * Supplies the same RsaCryptoSystem hooks as the Android 4.3 variant, for Android 6.0 and later.
 * The difference is that the key pair is described with KeyGenParameterSpec, which records the
 * purposes, block mode and padding the key may be used with.
 */
package app.crypto.impl

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import javax.crypto.Cipher

/**
 * Android6以上で読み込むRSA暗号処理を統括するクラス。
 *
 */
@TargetApi(Build.VERSION_CODES.M)
internal class Api23RsaCryptoSystem constructor(alias: String, context: Context)
    : RsaCryptoSystem(alias, context) {

    override fun createKeyStore(): KeyStore {
        return KeyStore.getInstance("AndroidKeyStore")
    }

    override fun createCipher(): Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

    override fun generateKeyPair(alias: String) {
        val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        // The key is limited to encrypt and decrypt with ECB and PKCS#1 v1.5 padding. These
        // settings must match the "RSA/ECB/PKCS1Padding" that createCipher returns, or the key
        // store refuses to initialise the cipher.
        val builder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .build()

        generator.initialize(builder)
        // The returned pair is discarded; the keys are kept in AndroidKeyStore under alias.
        generator.generateKeyPair()
    }

    override fun getPrivateKey(keyStore: KeyStore, alias: String): Key {
        return keyStore.getKey(alias, null) as PrivateKey
    }

    override fun getPublicKey(keyStore: KeyStore, alias: String): Key {
        // Throws if no certificate exists under alias, because getCertificate then returns null.
        val certificate = keyStore.getCertificate(alias)
        return certificate.publicKey
    }
}
