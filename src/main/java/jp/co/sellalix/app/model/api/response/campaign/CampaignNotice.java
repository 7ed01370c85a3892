/*
 * Reads a campaign list from a response and picks one campaign, newer than a given id, to show.
 * After Gson fills mCampaign, a caller passes the last known id to setOldId. setOldId keeps the
 * first entry whose numeric id exceeds that id and whose date_from to date_to window contains the
 * current time. getId, getImageUrl and getLinkUrl then read that entry, or return empty strings if
 * none was chosen. Each parse and format runs inside a block synchronized on the shared static
 * SimpleDateFormat, since that class keeps mutable state.
 */
package jp.co.sellalix.app.model.api.response.campaign;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.ResponseModel;

public class CampaignNotice extends ResponseModel {
    private static final SimpleDateFormat DateParser;

    @SerializedName("campaign")
    private List<CampaignInfo> mCampaign;

    private CampaignInfo mCampaignInfo = null;

    static {
        DateParser = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    }

    private class CampaignInfo {
        @SerializedName("id")
        private String mCampaignId;

        @SerializedName("date_from")
        private String mDateFrom;

        @SerializedName("date_to")
        private String mDateTo;

        @SerializedName("image_url")
        private String mImageUrl;

        @SerializedName("link_url")
        private String mLinkUrl;

        /**
         * Bounds are exclusive. The lock covers only the two parses, and a missing or malformed
         * date throws, is logged and reads as false.
         */
        boolean isValidTerm() {
            try {
                Date from;
                Date to;
                synchronized (DateParser) {
                    from = DateParser.parse(mDateFrom);
                    to = DateParser.parse(mDateTo);
                }
                Date now = Calendar.getInstance().getTime();
                return from.before(now) && to.after(now);
            } catch (Exception e) {
                Logger.logError(e);
            }

            return false;
        }
    }

    public static Date getDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }

        try {
            synchronized (DateParser) {
                return DateParser.parse(date);
            }

        } catch (Exception e) {
            Logger.logError(e);
        }

        return null;
    }

    public static String getDateString() {
        synchronized (DateParser) {
            return DateParser.format(Calendar.getInstance().getTime());
        }
    }

    /**
     * Logs and maps null or non-numeric text to 0, so such ids compare as 0 in setOldId.
     */
    private int getInt(String str) {
        try {
            return Integer.parseInt(str);

        } catch (Exception e) {
            Logger.logError(e);
        }

        return 0;
    }

    public String getId() {
        return mCampaignInfo != null ? mCampaignInfo.mCampaignId : "";
    }

    public String getImageUrl() {
        if (mCampaignInfo == null) {
            return "";

        } else {
            return mCampaignInfo.mImageUrl;
        }
    }

    public String getLinkUrl() {
        if (mCampaignInfo == null) {
            return "";

        } else {
            return mCampaignInfo.mLinkUrl;
        }
    }

    // Selects the first campaign with an id above the given one whose term includes the current time.
    public void setOldId(String maxId) {
        // Example: with maxId "5" and list order [6 out of term, 7 in term], 7 is chosen because
        // the list is scanned in order rather than by highest id. A maxId of null or "abc" becomes
        // 0, so any positive id qualifies, while an unparsable campaign id (0) never exceeds a
        // non-negative maxId.
        int maxId_i = getInt(maxId);

        if (mCampaign == null || mCampaign.isEmpty()) {
            return;
        }

        for (CampaignInfo campaignInfo : mCampaign) {
            if (campaignInfo == null) {
                continue;
            }

            if (getInt(campaignInfo.mCampaignId) > maxId_i) {
                if (campaignInfo.isValidTerm()) {
                    mCampaignInfo = campaignInfo;
                    return;
                }
            }
        }
    }
}
