/*
 * Wraps one topics response entry as an app model. The constructor copies the entry's text, image
 * URL, send timestamp, id and next-layout URL. getDateText re-renders the stored timestamp for
 * display: it parses the string with one resource pattern and formats the result with another. It
 * returns an empty string when the date is missing or does not parse.
 */
package jp.co.sellalix.app.model.app.topic;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.topics.TopicsContentInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

public class TopicsInfo extends AppModelBase {

    private String mId;
    private String mMessage;
    private String mImage;
    private String mDate;
    private String mNextLayoutUrl;


    /**
     * The response entry must not be null. Its fields may be null, but only the message and
     * date-text getters substitute empty strings.
     */
    public TopicsInfo(TopicsContentInfo topicsContentInfo) {
        setMessage(topicsContentInfo.getCntnsText());
        setImage(topicsContentInfo.getTopixImgUrl());
        setDate(topicsContentInfo.getSnddatTmp());
        setId(topicsContentInfo.getCntntsId());
        setNextLayoutUrl(topicsContentInfo.getNextLayoutUrl());
    }

    public String getDate() {
        return mDate;
    }

    public String getDateText(Context context) {
        if (mDate == null) {
            return "";
        }

        // A single formatter is reused: it parses with date_format3, and is then given a new
        // pattern for output.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
        sdf.applyPattern(context.getString(R.string.date_format3));
        try {
            Date date = sdf.parse(mDate);
            // Changing the pattern after parsing lets the output layout differ from the input
            // layout without a second formatter.
            sdf.applyPattern(context.getString(R.string.year_mouth_day_date_format1));

            return sdf.format(date);

        } catch (ParseException e) {
            // A parse failure is logged and falls through to the empty-string return below.
            Logger.logError(e);
        }

        return "";
    }

    public String getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public String getMessage() {
        return mMessage != null ? mMessage : "";
    }

    public String getNextLayoutUrl() {
        return mNextLayoutUrl;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setNextLayoutUrl(String nextLayoutUrl) {
        mNextLayoutUrl = nextLayoutUrl;
    }

}
