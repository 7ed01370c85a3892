// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): the sign-in results its dialogs report to the host activity.
package jp.brarilix.library;

import sinm.oc.mz.exception.MbaasException;

public interface AuthCallback {
    void setChecking(boolean checking);

    void setLoading(boolean loading);

    void onCheckResult(int resultCode, String message);

    void onBrariLixAuthResult(int resultCode, String message);

    void onOmniAuthResult(String message, MbaasException e);

    String getHowConnectUrl();
}
