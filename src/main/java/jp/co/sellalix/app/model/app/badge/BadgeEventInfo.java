/*
 * Wraps one badge timeline entry from the API response: its ID, its message and the time a gauge
 * point was gained. getDateApplay cuts that time down to a date for display, and getContent turns
 * a null message into an empty string.
 */
package jp.co.sellalix.app.model.app.badge;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.badge.TimeLine;
import jp.co.sellalix.app.model.app.AppModelBase;

public class BadgeEventInfo extends AppModelBase {

    private String mID;
    private String mContent;
    private String mDate;

    public BadgeEventInfo(TimeLine res) {
        setID(res.getBadgeTimeLineId());
        setContent(res.getTimeLineMsg());
        setDate(res.getBadgeGaugeGetTmp());
    }

    public String getContent() {
        return (mContent == null) ? "" : mContent;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Uses a fresh format on each call, so applyPattern changes do not carry over between calls.
     * It parses with the 24-hour HH pattern and formats the same Date as date only. Text that
     * cannot be parsed is logged and returned unchanged, and a null date gives an empty string.
     */
    public String getDateApplay() {
        if (mDate == null) {
            return "";
        }

        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
        sdf.applyPattern("yyyy/MM/dd HH:mm:ss");
        try {
            Date date = sdf.parse(mDate);
            sdf.applyPattern("yyyy/MM/dd");
            return sdf.format(date);
        } catch (ParseException e) {
            Logger.logError(e);

            return mDate;
        }
    }

    public String getID() {
        return mID;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setID(String id) {
        this.mID = id;
    }
}
