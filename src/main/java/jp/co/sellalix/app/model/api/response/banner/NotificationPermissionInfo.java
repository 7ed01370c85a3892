/*
 * Holds one screen's notification-permission settings read by Gson from disp_cntl and message;
 * NotificationPermissionResponse treats a disp_cntl of "0" as show and also requires a non-empty
 * message.
 */
package jp.co.sellalix.app.model.api.response.banner;

import com.google.gson.annotations.SerializedName;

public class NotificationPermissionInfo {
    @SerializedName("disp_cntl")
    private String mDispCntl;

    @SerializedName("message")
    private String mMessage;

    public String getDispCntl() {
        return mDispCntl;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setDispCntl(String dispCntl) {
        mDispCntl = dispCntl;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
