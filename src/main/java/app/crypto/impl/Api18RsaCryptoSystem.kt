/*
 * Supplies the key-store hooks of RsaCryptoSystem on Android 4.3 up to, but not including, 6.0
 * (newer levels pick the 6.0 variant). It uses the AndroidKeyStore provider and an RSA/ECB/PKCS1
 * cipher, generates key pairs through KeyPairGeneratorSpec, and looks up the private key and the
 * certificate's public key by alias.
 */
package app.crypto.impl

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import java.math.BigInteger
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

/**
 * Android4.3以上で読み込むRSA暗号処理を統括するクラス。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class Api18RsaCryptoSystem constructor(alias: String, context: Context)
    : RsaCryptoSystem(alias, context) {

    override fun createKeyStore(): KeyStore {
        return KeyStore.getInstance("AndroidKeyStore")
    }

    override fun createCipher(): Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

    override fun generateKeyPair(alias: String) {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // The generated self-signed certificate is valid from now for 100 years.
        endDate.add(Calendar.YEAR, 100)

        val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        generator.initialize(
            KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(X500Principal("CN=SalmonTalker"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(startDate.time)
                .setEndDate(endDate.time)
                .build()

        )

        // The returned pair is discarded; the keys stay in AndroidKeyStore under alias and are
        // read back through getPrivateKey and getPublicKey.
        generator.generateKeyPair()
    }

    override fun getPrivateKey(keyStore: KeyStore, alias: String): Key {
        // The key is read without a password. The cast throws if the entry under alias is not a
        // private key.
        return keyStore.getKey(alias, null) as PrivateKey
    }

    override fun getPublicKey(keyStore: KeyStore, alias: String): Key {
        // getCertificate returns null for an unknown alias, so this line then throws; the pair
        // must exist first.
        val certificate = keyStore.getCertificate(alias)
        return certificate.publicKey
    }
}
