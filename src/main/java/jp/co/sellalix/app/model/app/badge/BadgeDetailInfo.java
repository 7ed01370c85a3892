/*
 * Holds one badge's details for display, filled from a badge API record: title, gauge numerator
 * and denominator, current and next rank names, condition text, image, ID and display period. Most
 * text getters turn null into an empty string. The condition text is split into sentences on
 * DELIMITER, and the period timestamps are cut down to date-only text. The event list is attached
 * separately through setBadgeEventInfos and is not carried through the parcel.
 */
package jp.co.sellalix.app.model.app.badge;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

public class BadgeDetailInfo extends AppModelBase implements Parcelable {

    public static final Creator<BadgeDetailInfo> CREATOR = new Creator<BadgeDetailInfo>() {
        @Override
        public BadgeDetailInfo createFromParcel(Parcel in) {
            return new BadgeDetailInfo(in);
        }

        @Override
        public BadgeDetailInfo[] newArray(int size) {
            return new BadgeDetailInfo[size];
        }
    };

    private String mTitle;
    private String mNumerator;
    private String mDenominator;
    private String mRankName;
    private String mNextRankName;
    private String mConditions;
    private String mImage;
    private ArrayList<BadgeEventInfo> mBadgeEventInfos;
    private String mId;
    /**
     * Sentence separator used by getConditionsSentence and getConditonsByFirstPeriod.
     */
    private static final String DELIMITER = "\u3002";
    /**
     * Raw start and end timestamps of the display period, which getDurationText expects in the
     * yyyy/MM/dd hh:mm:ss form.
     */
    private String mBadgeDispStrTmp;
    private String mBadgeDispEndTmp;

    public BadgeDetailInfo(BadgeGetInfo info) {

        setTitle(info.getBadgeName());
        setNumerator(info.getFdsplyBadgeGaugeRsekNum());
        setDenominator(info.getFdsplyBadgeRnkAchieveTrsld());
        setRankName(info.getCurrentBadgeRnkNm());
        setNextRankName(info.getNextBadgeRnkNm());
        setConditions(info.getBadgeExplnb());
        setImage(info.getBadgeImgUrl());
        setId(info.getBadgeId());
        setBadgeDispStrTmp(info.getBadgeDispStrTmp());
        setBadgeDispEndTmp(info.getBadgeDispEndTmp());
    }

    private void setConditions(String conditions) {
        this.mConditions = conditions;
    }

    private void setDenominator(String denominator) {
        mDenominator = denominator;
    }

    private void setNextRankName(String nextRankName) {
        mNextRankName = nextRankName;
    }

    private void setNumerator(String numerator) {
        mNumerator = numerator;
    }

    public ArrayList<BadgeEventInfo> getBadgeEventInfos() {
        return mBadgeEventInfos;
    }

    public String getConditions() {
        return (mConditions == null) ? "" : mConditions;
    }

    /**
     * Returns a count, 0 when conditions are null. String.split drops trailing empty parts, so
     * "A", DELIMITER, "B", DELIMITER counts 2, and text with no DELIMITER counts 1.
     */
    public int getConditionsSentence() {
        return mConditions == null ? "".length() : mConditions.split(DELIMITER).length;
    }

    /**
     * Keeps the first sentence and adds DELIMITER back to it; text without DELIMITER is returned
     * whole. Unlike getConditions, this needs mConditions to be non-null or it throws.
     */
    public String getConditonsByFirstPeriod() {
        return mConditions.contains(DELIMITER)
                ? mConditions.split(DELIMITER)[0] + DELIMITER
                : mConditions;
    }

    public String getDenominator() {
        return (mDenominator == null) ? "" : mDenominator;
    }

    public String getDurationText() {
        // Both ends of the period are needed; if either is missing the result is an empty string.
        if (mBadgeDispStrTmp == null || mBadgeDispEndTmp == null) return "";

        try {
            // Both formats are built on each call, and hh is the 12-hour field. Any parse failure,
            // such as a value in another layout, is caught and gives an empty string.
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy/MM/dd");

            // Result is the start date, " - ", then the end date, with the time parts dropped.
            return outFormat.format(inFormat.parse(mBadgeDispStrTmp)) + " - " +
                    outFormat.format(inFormat.parse(mBadgeDispEndTmp));

        } catch (Exception e) {
            return "";
        }
    }

    public String getId() {
        return (mId == null) ? "" : mId;
    }

    public String getImage() {
        return mImage;
    }

    public String getNextRankName() {
        return mNextRankName;
    }

    public String getNumerator() {
        return (mNumerator == null) ? "" : mNumerator;
    }

    public String getRankName() {
        return mRankName;
    }

    public String getTitle() {
        return (mTitle == null) ? "" : mTitle;
    }

    public boolean hasBadgeEventInfos() {
        return mBadgeEventInfos != null && mBadgeEventInfos.size() > 0;
    }

    /**
     * The badge counts as achieved when there is no distinct next rank: the next rank name is
     * null, empty, or equal to the current rank name.
     */
    public boolean isAchievement() {
        return mNextRankName == null
                || mNextRankName.isEmpty()
                || mNextRankName.equals(mRankName);
    }

    public boolean isDisplayDuration() {
        if (mBadgeDispStrTmp != null && mBadgeDispEndTmp != null) {
            // Only an end timestamp equal to this exact literal turns the period display off; any
            // other text, even in another layout, turns it on.
            return !mBadgeDispEndTmp.equals("2100/12/31 23:59:59");
        } else {
            return false;
        }
    }

    public void setBadgeDispEndTmp(String badgeDispEndTmp) {
        this.mBadgeDispEndTmp = badgeDispEndTmp;
    }

    public void setBadgeDispStrTmp(String badgeDispStrTmp) {
        this.mBadgeDispStrTmp = badgeDispStrTmp;
    }

    public void setBadgeEventInfos(ArrayList<BadgeEventInfo> badgeEventInfos) {
        mBadgeEventInfos = badgeEventInfos;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setRankName(String rankName) {
        mRankName = rankName;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(mTitle);
        out.writeString(mNumerator);
        out.writeString(mDenominator);
        out.writeString(mRankName);
        out.writeString(mNextRankName);
        out.writeString(mConditions);
        out.writeString(mImage);
        out.writeString(this.mId);
        out.writeString(mBadgeDispStrTmp);
        out.writeString(mBadgeDispEndTmp);
    }

    protected BadgeDetailInfo(Parcel in) {
        this.mTitle = in.readString();
        this.mNumerator = in.readString();
        this.mDenominator = in.readString();
        this.mRankName = in.readString();
        this.mNextRankName = in.readString();
        this.mConditions = in.readString();
        this.mImage = in.readString();
        this.mId = in.readString();
        this.mBadgeDispStrTmp = in.readString();
        this.mBadgeDispEndTmp = in.readString();
    }
}
