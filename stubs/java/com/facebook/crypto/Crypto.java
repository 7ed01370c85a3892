// Stand-in for Conceal's Crypto (its crypto needs a native library, which the JVM host lacks): AES-GCM
// with javax.crypto under the key chain's key; the entity is the associated data and the output is
// the random 12-byte IV followed by the cipher text and its tag.
package com.facebook.crypto;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Conceal writes two header bytes ahead of the IV and binds them into the tag; this stub writes
 * none, so its output and Conceal's cannot open each other.
 */
public class Crypto {
    private static final int IV_LENGTH = 12;
    private final SharedPrefsBackedKeyChain keyChain;

    public Crypto(SharedPrefsBackedKeyChain keyChain) {
        this.keyChain = keyChain;
    }

    /**
     * Conceal's check is whether its native library loaded; this stub only asks the JCA for an
     * AES/GCM cipher.
     */
    public boolean isAvailable() {
        try {
            Cipher.getInstance("AES/GCM/NoPadding");
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public byte[] encrypt(byte[] plain, Entity entity) throws KeyChainException, CryptoInitializationException, IOException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = run(Cipher.ENCRYPT_MODE, iv, entity, plain, 0);
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    public byte[] decrypt(byte[] sealed, Entity entity) throws KeyChainException, CryptoInitializationException, IOException {
        if (sealed.length < IV_LENGTH) {
            throw new IOException("Cipher text too short");
        }
        return run(Cipher.DECRYPT_MODE, Arrays.copyOf(sealed, IV_LENGTH), entity, sealed, IV_LENGTH);
    }

    private byte[] run(int mode, byte[] iv, Entity entity, byte[] data, int offset)
        throws KeyChainException, CryptoInitializationException, IOException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"), new GCMParameterSpec(128, iv));
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
        cipher.updateAAD(entity.bytes);
        try {
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
