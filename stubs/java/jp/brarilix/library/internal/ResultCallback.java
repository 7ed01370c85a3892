// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): the result of a sign-in step.
package jp.brarilix.library.internal;

interface ResultCallback {
    void onResult(int resultCode, String message);
}
