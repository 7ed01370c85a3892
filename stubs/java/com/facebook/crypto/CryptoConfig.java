// Stand-in for Conceal's CryptoConfig (Conceal's crypto needs its native library, which the JVM host
// lacks): the key length of the AES-GCM cipher.
package com.facebook.crypto;

public enum CryptoConfig {
    KEY_256(32);

    public final int keyLength;

    CryptoConfig(int keyLength) {
        this.keyLength = keyLength;
    }
}
