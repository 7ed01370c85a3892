/*
 * Reads a banner list from a response and picks the one banner to show. After Gson fills mBanner,
 * a caller must run setBanner, which keeps the first entry whose date_from to date_to window
 * contains the current time. Until then, or when no entry qualifies, getId, getImageUrl and
 * getLinkUrl return empty strings. All date parsing and formatting goes through one static
 * SimpleDateFormat with the pattern yyyy/MM/dd HH:mm:ss in the default locale.
 */
package jp.co.sellalix.app.model.api.response.banner;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.ResponseModel;

public class BannerNotice extends ResponseModel {
    private static final SimpleDateFormat DateParser;

    @SerializedName("banner")
    private List<BannerInfo> mBanner;

    /**
     * Set only by setBanner; null means no banner has been chosen.
     */
    private BannerInfo mBannerInfo = null;

    static {
        DateParser = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    }

    private class BannerInfo {
        @SerializedName("id")
        private String mBannerId;

        @SerializedName("date_from")
        private String mDateFrom;

        @SerializedName("date_to")
        private String mDateTo;

        @SerializedName("image_url")
        private String mImageUrl;

        @SerializedName("link_url")
        private String mLinkUrl;

        /**
         * Both bounds are exclusive, so a banner is out of term at the exact second it starts or
         * ends; a missing or malformed date makes parse throw, which is logged and read as false.
         */
        boolean isValidTerm() {
            try {
                Date from = DateParser.parse(mDateFrom);
                Date to = DateParser.parse(mDateTo);
                Date now = Calendar.getInstance().getTime();
                return from.before(now) && to.after(now);
            } catch (Exception e) {
                Logger.logError(e);
            }

            return false;
        }
    }

    /**
     * Returns null for null or empty text and, after logging, for text the pattern cannot parse.
     */
    public static Date getDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }

        try {
            return DateParser.parse(date);

        } catch (Exception e) {
            Logger.logError(e);
        }

        return null;
    }

    /**
     * Uses the same pattern, so the result can be fed back into getDate.
     */
    public static String getDateString() {
        return DateParser.format(Calendar.getInstance().getTime());
    }

    private int getInt(String str) {
        try {
            return Integer.parseInt(str);

        } catch (Exception e) {
            Logger.logError(e);
        }

        return 0;
    }

    /**
     * An empty string stands for no chosen banner here and in the two URL getters, while a chosen
     * banner whose JSON lacked the key gives null.
     */
    public String getId() {
        return mBannerInfo != null ? mBannerInfo.mBannerId : "";
    }

    public String getImageUrl() {
        if (mBannerInfo == null) {
            return "";

        } else {
            return mBannerInfo.mImageUrl;
        }
    }

    public String getLinkUrl() {
        if (mBannerInfo == null) {
            return "";

        } else {
            return mBannerInfo.mLinkUrl;
        }
    }

    // Selects the first banner whose display term includes the current time.
    public void setBanner() {
        // A null or empty list, or one with no entry in term, leaves any earlier choice in
        // mBannerInfo unchanged.
        if (mBanner == null || mBanner.isEmpty()) {
            return;
        }

        for (BannerInfo bannerInfo : mBanner) {
            // A JSON array can hold null elements; they are skipped rather than dereferenced.
            if (bannerInfo == null) {
                continue;
            }

            if (bannerInfo.isValidTerm()) {
                mBannerInfo = bannerInfo;
                return;
            }
        }
    }
}
