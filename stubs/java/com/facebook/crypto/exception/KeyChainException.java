// Stand-in for Conceal's KeyChainException (Conceal's crypto needs its native library, which the JVM
// host lacks): the key chain could not give its key.
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {
    public KeyChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
