/*
 * Builds a news entry from a NewsContentInfo response and provides a newest-first sort together
 * with display text for its date. The comparator parses the raw date string with a fixed pattern,
 * while getDateText reformats the same string with patterns taken from string resources, so both
 * depend on one stored date format. An optional inbox message only breaks ties between entries
 * with equal times.
 */
package jp.co.sellalix.app.model.app.news;

import android.content.Context;

import com.salesforce.marketingcloud.messages.inbox.InboxMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.news.NewsContentInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

public class News extends AppModelBase {
    private String mMessage;
    private String mIcon;
    private String mId;
    private String mDate;
    private String mNextLayoutUrl;
    /**
     * Stays null for entries built by the constructor; the comparator checks it only when two
     * dates are equal.
     */
    public InboxMessage mInboxMessage = null;

    public News(NewsContentInfo contentInfo) {
        setMessage(contentInfo.getText());
        setIcon(contentInfo.getIconUrl());
        setDate(contentInfo.getSnddatTmp());
        setId(contentInfo.getOsrseId());
        setNextLayoutUrl(contentInfo.getNextLayoutUrl());
    }

    public static void sort(List<News> newsList) {
        // Sorts the list in place, newest date first.
        Collections.sort(newsList, new NewsComparator());
    }

    static class NewsComparator implements Comparator<News> {
        @Override
        public int compare(News a, News b) {
            // A new formatter is made for each comparison; a later date returns -1, so it is
            // placed before an earlier one.
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
            simpleDateFormat.applyPattern("yyyy/MM/dd HH:mm:ss");
            try {
                Date da = simpleDateFormat.parse(a.getDate());
                Date db = simpleDateFormat.parse(b.getDate());
                if (da != null && db != null) {
                    if (da.before(db)) {
                        return 1;
                    } else if (da.after(db)) {
                        return -1;
                    } else if (a.mInboxMessage == null && b.mInboxMessage != null) {
                        return 1;
                    } else if (a.mInboxMessage != null && b.mInboxMessage == null) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            } catch (Exception ignore) {
            }
            return 0;
        }
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Parses the stored date with date_format3, then formats it again with
     * year_mouth_day_date_format1; a null date returns an empty string, and a parse failure is
     * logged and returns an empty string.
     */
    public String getDateText(Context context) {
        if (mDate == null) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
        simpleDateFormat.applyPattern(context.getString(R.string.date_format3));
        try {
            Date date = simpleDateFormat.parse(mDate);
            simpleDateFormat.applyPattern(context.getString(R.string.year_mouth_day_date_format1));
            return simpleDateFormat.format(date);
        } catch (ParseException e) {
            Logger.logError(e);
            return "";
        }
    }

    public String getIcon() {
        return mIcon;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns an empty string in place of null, so callers can show the text without a null check.
     */
    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    public String getNextLayoutUrl() {
        return mNextLayoutUrl;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setNextLayoutUrl(String nextLayoutUrl) {
        this.mNextLayoutUrl = nextLayoutUrl;
    }
}
