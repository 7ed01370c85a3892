/*
 * Holds the list-level view of one badge, copied from an API record: title, rank name, image, ID,
 * display order, display type and gauge progress. hasHiddenBadge combines the rank name with the
 * display type, through hasTypeVisible, to report whether the badge counts as hidden.
 */
package jp.co.sellalix.app.model.app.badge;

import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

public class BadgeInfo extends AppModelBase {

    /**
     * Display order copied from the API record; nothing in this class sorts by it.
     */
    private int mDisp;
    private String mRankName;
    private String mTitle;
    private String mImage;
    private String mId;
    private String mType;
    private String mGaugeRsekNum;

    // バッジ非表示のランク名
    private static final String HIDDEN_RANK_NAME = "なし";

    public BadgeInfo(BadgeGetInfo res) {
        setTitle(res.getBadgeName());
        setRankName(res.getCurrentBadgeRnkNm());
        setImage(res.getBadgeImgUrl());
        setId(res.getBadgeId());
        setDisp(res.getBadgeDispOrdr());
        setType(res.getBadgeDispType());
        setGaugeRsekNum(res.getFdsplyBadgeGaugeRsekNum());
    }

    /**
     * A null type counts as visible; only the exact type "2" counts as not visible.
     */
    private boolean hasTypeVisible(){
        if (mType == null) {
            return true;
        } else {
            return !mType.equals("2");
        }
    }

    private void setDisp(int disp) {
        mDisp = disp;
    }

    private void setGaugeRsekNum(String gaugeRsekNum) {
        mGaugeRsekNum = gaugeRsekNum;
    }

    private void setRankName(String rankName) {
        mRankName = rankName;
    }

    public int getDisp() {
        return mDisp;
    }

    public String getGaugeRsekNum() {
        return mGaugeRsekNum;
    }

    public String getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public String getRankName() {
        return mRankName;
    }

    public String getTitle() {
        return (mTitle == null) ? "" : mTitle;
    }

    public String getType() {
        return mType;
    }

    public boolean hasHiddenBadge() {
        // True only when both conditions hold: the rank name equals HIDDEN_RANK_NAME and the type
        // is "2". getRankName has no null guard, so a null rank name throws here.
        return getRankName().equals(HIDDEN_RANK_NAME) && !hasTypeVisible();
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(String type) {
        mType = type;
    }
}
