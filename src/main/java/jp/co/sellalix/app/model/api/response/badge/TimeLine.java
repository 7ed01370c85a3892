/*
 * Holds one entry of the badge time-line list: an id, a message and the value of
 * badge_gauge_get_tmp, each kept as its raw JSON string. Gson fills the fields by their serialized
 * names, and the setters allow entries to be built by hand. Absent keys leave the fields null.
 */
package jp.co.sellalix.app.model.api.response.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 時系列バッジ情報
 * 
 */
public class TimeLine {

    @Expose
    @SerializedName(value = "badge_gauge_get_tmp")
    private String mBadgeGaugeGetTmp;

    @Expose
    @SerializedName(value = "badge_time_line_id")
    private String mBadgeTimeLineId;

    @Expose
    @SerializedName(value = "time_line_msg")
    private String mTimeLineMsg;

    public String getBadgeGaugeGetTmp() {
        return mBadgeGaugeGetTmp;
    }

    public String getBadgeTimeLineId() {
        return mBadgeTimeLineId;
    }

    public String getTimeLineMsg() {
        return mTimeLineMsg;
    }

    public void setBadgeGaugeGetTmp(String badgeGaugeGetTmp) {
        mBadgeGaugeGetTmp = badgeGaugeGetTmp;
    }

    public void setBadgeTimeLineId(String badgeTimeLineId) {
        mBadgeTimeLineId = badgeTimeLineId;
    }

    public void setTimeLineMsg(String timeLineMsg) {
        mTimeLineMsg = timeLineMsg;
    }
}
