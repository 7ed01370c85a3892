/*
 * Holds one badge entry from the badge list: display period, ordering key, display type, texts,
 * image URL and rank fields, each read by Gson under its serialized name. sortListForShowAchieve
 * orders a list of these entries by the ordering key through the private comparator. isHiddenBadge
 * combines the display type with the current rank name, which it compares against a string
 * resource, to decide whether the badge is hidden.
 */
package jp.co.sellalix.app.model.api.response.badge;

import android.content.res.Resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.sellalix.app.R;

/**
 * バッジ情報クラス
 * 
 */
public class BadgeGetInfo {

    @Expose
    @SerializedName(value = "badge_disp_end_tmp")
    private String mBadgeDispEndTmp;

    /**
     * Sort key for sortListForShowAchieve. As a primitive it stays 0 when the JSON lacks
     * badge_disp_ordr, so such a badge sorts together with any entry whose order is 0.
     */
    @Expose
    @SerializedName(value = "badge_disp_ordr")
    private int mBadgeDispOrdr;

    @Expose
    @SerializedName(value = "badge_disp_str_tmp")
    private String mBadgeDispStrTmp;

    @Expose
    @SerializedName(value = "badge_disp_type")
    private String mBadgeDispType;

    @Expose
    @SerializedName(value = "badge_explnb")
    private String mBadgeExplnb;

    @Expose
    @SerializedName(value = "badge_id")
    private String mBadgeId;

    @Expose
    @SerializedName(value = "badge_img_url")
    private String mBadgeImgUrl;

    @Expose
    @SerializedName(value = "badge_name")
    private String mBadgeName;

    @Expose
    @SerializedName(value = "current_badge_rnk_nm")
    private String mCurrentBadgeRnkNm;

    /**
     * Kept as the raw JSON string, as is the threshold field below. No code here converts either
     * value to a number.
     */
    @Expose
    @SerializedName(value = "fdsply_badge_gauge_rsek_num")
    private String mFdsplyBadgeGaugeRsekNum;

    @Expose
    @SerializedName(value = "fdsply_badge_rnk_achieve_trsld")
    private String mFdsplyBadgeRnkAchieveTrsld;

    @Expose
    @SerializedName(value = "next_badge_rnk_nm")
    private String mNextBadgeRnkNm;

    /**
     * BadgeDispOrdrプロパティ昇順に並び替える。
     * 
     * @param badgeList
     *            バッジリスト
     */
    public static void sortListForShowAchieve(List<BadgeGetInfo> badgeList) {
        // Sorts the given list in place, so the list must be modifiable. Collections.sort is
        // stable, so badges with equal order keep their input order. For example, orders 3, 1, 3,
        // 2 become 1, 2, 3, 3, with the two 3s in their original relative order.
        Collections.sort(badgeList, new ShowAchieveBadgeComparator());
    }

    /**
     * Compared with mBadgeDispType by string equality, so the JSON value must be exactly one of
     * these one-character strings.
     */
    public static final String BADGE_DISP_TYPE_VISIBLE = "1"; // 画面上にバッジを表示
    public static final String BADGE_DISP_TYPE_HIDDEN = "2"; // 画面上にバッジを非表示

    public String getBadgeDispEndTmp() {
        return mBadgeDispEndTmp;
    }

    public int getBadgeDispOrdr() {
        return mBadgeDispOrdr;
    }

    public String getBadgeDispStrTmp() {
        return mBadgeDispStrTmp;
    }

    public String getBadgeDispType() {
        return mBadgeDispType;
    }

    public String getBadgeExplnb() {
        return mBadgeExplnb;
    }

    public String getBadgeId() {
        return mBadgeId;
    }

    public String getBadgeImgUrl() {
        return mBadgeImgUrl;
    }

    public String getBadgeName() {
        return mBadgeName;
    }

    public String getCurrentBadgeRnkNm() {
        return mCurrentBadgeRnkNm;
    }

    public String getFdsplyBadgeGaugeRsekNum() {
        return mFdsplyBadgeGaugeRsekNum;
    }

    public String getFdsplyBadgeRnkAchieveTrsld() {
        return mFdsplyBadgeRnkAchieveTrsld;
    }

    public String getNextBadgeRnkNm() {
        return mNextBadgeRnkNm;
    }

    /**
     * 隠しバッジ判定ロジック<br>
     * バッジタイプが「非表示」の場合,かつバッジ獲得状況が「ランク無し」の場合
     * 
     * @param resources
     *            リソース
     * @return 隠しバッジの場合true
     */
    public boolean isHiddenBadge(Resources resources) {
        // The type test runs first and short-circuits, so for type 1 the rank name is never read
        // and the result is false. A null display type throws NullPointerException here, and so
        // does a null rank name when the type is 2. Example: type 2 with a rank name equal to the
        // badge_no_rank resource gives true, and any other rank name gives false.
        if (mBadgeDispType.equals(BADGE_DISP_TYPE_HIDDEN)
                && mCurrentBadgeRnkNm.equals(resources.getString(R.string.badge_no_rank))) {
            return true;
        }
        return false;
    }

    public void setBadgeDispEndTmp(String badgeDispEndTmp) {
        mBadgeDispEndTmp = badgeDispEndTmp;
    }

    public void setBadgeDispOrdr(int badgeDispOrdr) {
        mBadgeDispOrdr = badgeDispOrdr;
    }

    public void setBadgeDispStrTmp(String badgeDispStrTmp) {
        mBadgeDispStrTmp = badgeDispStrTmp;
    }

    public void setBadgeDispType(String badgeDispType) {
        mBadgeDispType = badgeDispType;
    }

    public void setBadgeExplnb(String badgeExplnb) {
        mBadgeExplnb = badgeExplnb;
    }

    public void setBadgeId(String badgeId) {
        mBadgeId = badgeId;
    }

    public void setBadgeImgUrl(String badgeImgUrl) {
        mBadgeImgUrl = badgeImgUrl;
    }

    public void setBadgeName(String badgeName) {
        mBadgeName = badgeName;
    }

    public void setCurrentBadgeRnkNm(String currentBadgeRnkNm) {
        mCurrentBadgeRnkNm = currentBadgeRnkNm;
    }

    public void setFdsplyBadgeGaugeRsekNum(String fdsplyBadgeGaugeRsekNum) {
        mFdsplyBadgeGaugeRsekNum = fdsplyBadgeGaugeRsekNum;
    }

    public void setFdsplyBadgeRnkAchieveTrsld(String fdsplyBadgeRnkAchieveTrsld) {
        mFdsplyBadgeRnkAchieveTrsld = fdsplyBadgeRnkAchieveTrsld;
    }

    public void setNextBadgeRnkNm(String nextBadgeRnkNm) {
        mNextBadgeRnkNm = nextBadgeRnkNm;
    }

    /**
     * バッジの達成ランク表示用についてのコンパレータクラス。<br>
     * バッジの優先順位（BadgeDispOrdr）を昇順に並び替える。
     * 
     *
     */
    private static class ShowAchieveBadgeComparator implements Comparator<BadgeGetInfo> {

        /*
         * (非 Javadoc)
         *
         * @see java.util.Comparator#compare(java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public int compare(BadgeGetInfo badge1, BadgeGetInfo badge2) {
            // Compares the two ints rather than subtracting them, so extreme values cannot
            // overflow. It returns only -1, 0 or 1.
            if (badge1.getBadgeDispOrdr() == badge2.getBadgeDispOrdr()) {
                return 0;
            }
            return badge1.getBadgeDispOrdr() > badge2.getBadgeDispOrdr() ? 1 : -1;
        }
    }
}
