// Stand-in for Conceal's CryptoInitializationException (Conceal's crypto needs its native library,
// which the JVM host lacks): the cipher could not be set up.
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {
    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}
