/*
 * Holds one campaign the user is targeted for, as an element of the list in
 * HoldLotTargetCampaignInfo. Its top-page URL, entry deadline and display sequence are kept as raw
 * strings. Identity is by campaign id: equals compares only mLotCampaignId, so list methods such
 * as contains and indexOf match items by id.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 対象キャンペーン情報
 */
public class LotTargetDispInfo {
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
     * キャンペーンのTOP画面URL
     */
    @Expose
    @SerializedName("lottery_top_gamen_url")
    private String mLotCampaignTopUrl;

    /**
     * 抽選申込受付終了日時
     */
    @Expose
    @SerializedName("lottery_entry_end_tmp")
    private String mLotCampaignEntryTmp;

    /**
     * 表示順番
     */
    @Expose
    @SerializedName("lottery_seq_no")
    private String mLotCampaignSeqNo;

    /**
     * 再申告必要表示
     */
    @Expose
    @SerializedName("disp_mttr_rep_necessity")
    private String mDispMttrRepNecessity;

    /**
     * True only when o is a LotTargetDispInfo or a subclass and both ids are non-null and equal.
     * For example, two items with id "7" but different URLs are equal, and an item with a null id
     * equals no object.
     */
    @Override
    public boolean equals(Object o) {
        // Testing this id first keeps the equals call below from throwing when the id is null.
        if (o != null && mLotCampaignId != null) {
            if (o instanceof LotTargetDispInfo) {
                return mLotCampaignId.equals(((LotTargetDispInfo)o).getLotCampaignId());
            }
        }

        return false;
    }

    public String getDispMttrRepNecessity() {
        return mDispMttrRepNecessity;
    }

    public String getLotCampaignEntryTmp() {
        return mLotCampaignEntryTmp;
    }

    public String getLotCampaignId() {
        return mLotCampaignId;
    }

    public String getLotCampaignName() {
        return mLotCampaignName;
    }

    /**
     * The display order arrives as text; parse it before sorting, since string order puts "10"
     * ahead of "2".
     */
    public String getLotCampaignSeqNo() {
        return mLotCampaignSeqNo;
    }

    public String getLotCampaignTopUrl() {
        return mLotCampaignTopUrl;
    }

    public String getLotCampaignType() {
        return mLotCampaignType;
    }

    public void setDispMttrRepNecessity(String mDispMttrRepNecessity) {
        this.mDispMttrRepNecessity = mDispMttrRepNecessity;
    }

    public void setLotCampaignEntryTmp(String mLotCampaignEntryTmp) {
        this.mLotCampaignEntryTmp = mLotCampaignEntryTmp;
    }

    public void setLotCampaignId(String mLotCampaignId) {
        this.mLotCampaignId = mLotCampaignId;
    }

    public void setLotCampaignName(String mLotCampaignName) {
        this.mLotCampaignName = mLotCampaignName;
    }

    public void setLotCampaignSeqNo(String mLotCampaignSeqNo) {
        this.mLotCampaignSeqNo = mLotCampaignSeqNo;
    }

    public void setLotCampaignTopUrl(String mLotCampaignTopUrl) {
        this.mLotCampaignTopUrl = mLotCampaignTopUrl;
    }

    public void setLotCampaignType(String mLotCampaignType) {
        this.mLotCampaignType = mLotCampaignType;
    }
}
