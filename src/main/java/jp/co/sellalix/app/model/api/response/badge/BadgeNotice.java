/*
 * Holds a badge announcement as three strings: the display window bounds date_from and date_to,
 * and the message. BadgeNoticeResponse parses both dates with the pattern yyyy/MM/dd HH:mm:ss and
 * requires a non-empty message before it treats the notice as showable.
 */
package jp.co.sellalix.app.model.api.response.badge;

import com.google.gson.annotations.SerializedName;

public class BadgeNotice {

    @SerializedName(value = "date_from")
    private String mDateFrom;

    @SerializedName(value = "date_to")
    private String mDateTo;

    @SerializedName(value = "message")
    private String mMessage;


    public String getDateFrom() {
        return mDateFrom;
    }

    public String getDateTo() {
        return mDateTo;
    }

    public String getMessage() {
        return mMessage;
    }


    public void setDateFrom(String dateFrom) {
        this.mDateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.mDateTo = dateTo;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

}
