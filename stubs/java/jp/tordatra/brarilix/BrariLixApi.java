// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): there is no Wi-Fi spot service, so every call answers "not connected" and no area is found.
package jp.tordatra.brarilix;

import android.content.Context;

import jp.tordatra.brarilix.model.BrariLixResult;

public class BrariLixApi extends BrariLixWrapper {

    public static final int RESULT_NOT_CONNECTED = -1;

    public BrariLixApi(Context context) {
        super(context);
    }

    private void fail(ResultCallback callback) {
        callback.onResult(this, RESULT_NOT_CONNECTED, getErrorMessage(RESULT_NOT_CONNECTED));
    }

    public void checkArea(String groupId, ResultCallback callback) {
        fail(callback);
    }

    public BrariLixResult getAreaResult() {
        return new BrariLixResult("", "");
    }

    public void login(String id, String password, String appToken, ResultCallback callback) {
        fail(callback);
    }

    public String getAppToken() {
        return null;
    }

    public void refreshAppToken(ResultCallback callback) {
        fail(callback);
    }

    public void checkConnection(ResultCallback callback) {
        fail(callback);
    }

    public void authenticate(ResultCallback callback) {
        fail(callback);
    }

    public String getErrorMessage(int resultCode) {
        return resultCode == 0 ? null : "Not connected to a Wi-Fi spot";
    }
}
