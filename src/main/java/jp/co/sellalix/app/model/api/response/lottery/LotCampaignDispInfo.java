/*
 * Holds one campaign row for the lists in HoldLotCampaignInfo, parsed by Gson from the JSON key on
 * each field, with counts, flags and timestamps kept as raw strings. Identity is by campaign id
 * alone: equals and hashCode use only mLotCampaignId. As a result, list lookups such as contains
 * or indexOf match rows by id, whatever the other fields hold.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *  キャンペーン情報 表示項目
 */
public class LotCampaignDispInfo {
    /**
     * キャンペーンID
     */
    @Expose
    @SerializedName("lottery_campaign_id")
    private String mLotCampaignId;

    /**
     * キャンペーン名
     */
    @Expose
    @SerializedName("lottery_campaign_name")
    private String mLotCampaignName;

    /**
     * 抽選種別
     */
    @Expose
    @SerializedName("lottery_type")
    private String mLotCampaignType;

    /**
     * 達成数
     */
    @Expose
    @SerializedName("realized_num")
    private String mLotCampaignRealizedNum;

    /**
     * ゲージ表示数
     */
    @Expose
    @SerializedName("lottery_campaign_gauge_disp_num")
    private String mLotCampaignGaugeNum;

    /**
     * 再申告必要表示
     */
    @Expose
    @SerializedName("disp_mttr_rep_necessity")
    private String mDispMttrRepNecessity;

    /**
     * 達成フラグ
     */
    @Expose
    @SerializedName("achieve_flg")
    private String mAchieveFlg;

    /**
     * キャンペーン対象者選定開始日時
     */
    @Expose
    @SerializedName("lottery_trgt_sya_slct_str_tmp")
    private String mLotCampaignStrTmp;

    /**
     * キャンペーン対象者選定終了日時
     */
    @Expose
    @SerializedName("lottery_trgt_sya_slct_end_tmp")
    private String mLotCampaignEndTmp;

    /**
     * Equal only when o is a LotCampaignDispInfo or a subclass and both ids are non-null and
     * equal. For example, two rows with id "101" but different names or achieve flags are equal,
     * while a row with a null id equals no object.
     */
    @Override
    public boolean equals(Object o) {
        // Checking this id before calling equals on it keeps a null id from throwing.
        if (o != null && mLotCampaignId != null) {
            if (o instanceof LotCampaignDispInfo) {
                return mLotCampaignId.equals(((LotCampaignDispInfo)o).getLotCampaignId());
            }
        }

        return false;
    }

    /**
     * Hashes the id alone so that equal rows share a hash, which keeps HashSet and HashMap lookups
     * in line with equals; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return mLotCampaignId != null ? mLotCampaignId.hashCode() : 0;
    }

    /**
     * The achieve flag arrives as a string, and its values are not checked here.
     */
    public String getAchieveFlg() {
        return mAchieveFlg;
    }

    public String getDispMttrRepNecessity() {
        return mDispMttrRepNecessity;
    }

    public String getLotCampaignEndTmp() {
        return mLotCampaignEndTmp;
    }

    public String getLotCampaignGaugeNum() {
        return mLotCampaignGaugeNum;
    }

    public String getLotCampaignId() {
        return mLotCampaignId;
    }

    public String getLotCampaignName() {
        return mLotCampaignName;
    }

    public String getLotCampaignRealizedNum() {
        return mLotCampaignRealizedNum;
    }

    public String getLotCampaignStrTmp() {
        return mLotCampaignStrTmp;
    }

    public String getLotCampaignType() {
        return mLotCampaignType;
    }

    public void setAchieveFlg(String mAchieveFlg) {
        this.mAchieveFlg = mAchieveFlg;
    }

    public void setDispMttrRepNecessity(String mDispMttrRepNecessity) {
        this.mDispMttrRepNecessity = mDispMttrRepNecessity;
    }

    public void setLotCampaignEndTmp(String mLotCampaignEndTmp) {
        this.mLotCampaignEndTmp = mLotCampaignEndTmp;
    }

    public void setLotCampaignGaugeNum(String mLotCampaignGaugeNum) {
        this.mLotCampaignGaugeNum = mLotCampaignGaugeNum;
    }

    /**
     * Changing the id after the object is in a HashSet, or after it is used as a HashMap key,
     * changes its hash, and the entry can no longer be found.
     */
    public void setLotCampaignId(String mLotCampaignId) {
        this.mLotCampaignId = mLotCampaignId;
    }

    public void setLotCampaignName(String mLotCampaignName) {
        this.mLotCampaignName = mLotCampaignName;
    }

    public void setLotCampaignRealizedNum(String mLotCampaignRealizedNum) {
        this.mLotCampaignRealizedNum = mLotCampaignRealizedNum;
    }

    public void setLotCampaignStrTmp(String mLotCampaignStrTmp) {
        this.mLotCampaignStrTmp = mLotCampaignStrTmp;
    }

    public void setLotCampaignType(String mLotCampaignType) {
        this.mLotCampaignType = mLotCampaignType;
    }
}
