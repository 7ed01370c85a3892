/*
 * Creates and looks up a key under one alias in AndroidKeyStore. createAesKey generates a 256-bit
 * AES key for CBC with PKCS7 padding, and createRsaKey generates an RSA key pair through
 * KeyPairGeneratorSpec. getKey chooses by API level: on M and later it returns the stored key for
 * the alias, and below M it returns the certificate's public key. hasKey lets callers check the
 * alias before creating or reading a key.
 */
package app.sdk.keystore

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.IOException
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.Key
import java.security.KeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import javax.crypto.KeyGenerator
import javax.security.auth.x500.X500Principal

class KeyStoreHelper(val keyAlias: String) {
    @TargetApi(Build.VERSION_CODES.M)
    fun createAesKey() {
        // Validity runs from now to 30 years later; the Calendar is moved forward only after its
        // start time is copied, so notBeforeT keeps the start.
        val notBefore = Calendar.getInstance()
        val notBeforeT = notBefore.time
        notBefore.add(Calendar.YEAR, 30)
        val notAfterT = notBefore.time
        val keySpec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setCertificateNotBefore(notBeforeT)
            .setCertificateNotAfter(notAfterT)
            .setKeySize(256)
            .setCertificateSerialNumber(
                BigInteger.valueOf(3429078)
            )
            .setCertificateSubject(X500Principal("CN=sdk.example, O=Example Org, C=JP"))
            .build()

        // Generation stores the key under keyAlias and returns nothing, so callers fetch it
        // through getKey.
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        generator.init(keySpec)
        generator.generateKey()
    }

    fun createRsaKey(context: Context) {
        val notBefore = Calendar.getInstance()
        val notBeforeT = notBefore.time
        notBefore.add(Calendar.YEAR, 30)
        val notAfterT = notBefore.time

        val keySpec = KeyPairGeneratorSpec.Builder(context)
            .setAlias(keyAlias)
            .setStartDate(notBeforeT)
            .setEndDate(notAfterT)
            .setSerialNumber(
                BigInteger.valueOf(
                    3429078
                )
            )
            .setSubject(X500Principal("CN=sdk.example, O=Example Org, C=JP"))
            .build()
        val generator =
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        generator.initialize(keySpec)
        generator.generateKeyPair()
    }

    fun getKey(): Key {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            ks.load(null)
            // No password is passed; this gives the AES secret key or the RSA private key,
            // whichever was created under the alias.
            ks.getKey(keyAlias, null)
        } else {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            ks.load(null)
            // Below M only the public half is returned, and a missing alias throws KeyException.
            val cert = ks.getCertificate(keyAlias) ?: throw KeyException("cert is null")
            cert.publicKey
        }
    }

    fun hasKey(): Boolean {
        return try {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            ks.load(null)
            ks.containsAlias(keyAlias)
        } catch (e: IOException) {
            false
        } catch (e: GeneralSecurityException) {
            false
        }
    }
}
