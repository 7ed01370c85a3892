// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): the result of a signed-in check.
package jp.brarilix.library.internal;

abstract class AuthResultCallback {
    abstract void onResult(int resultCode, String message);
}
