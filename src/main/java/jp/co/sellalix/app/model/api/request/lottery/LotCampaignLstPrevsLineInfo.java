/*
 * Builds the line-info object that GetLotCampaignListRequest takes by copying three values from a
 * LotCampaignDispInfo response item into Gson-annotated fields. Public setters allow each value to
 * be changed afterwards.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.lottery.LotCampaignDispInfo;

/**
 * LotCampaignLstPrevsLineInfo
 */
public class LotCampaignLstPrevsLineInfo {

    /**
     * The field name and the key differ; only the annotation decides the JSON key
     * lottery_trgt_sya_slct_end_tmp.
     */
    @SerializedName("lottery_trgt_sya_slct_end_tmp")
    private String mLotCampaignEndTmp;

    @SerializedName("lottery_type")
    private String mLotCampaignType;

    @SerializedName("lottery_campaign_id")
    private String mLotCampaignId;

    public LotCampaignLstPrevsLineInfo(LotCampaignDispInfo campInfo) {
        // A null source leaves all three fields null, so a caller can build an instance from null
        // without an exception.
        if ( campInfo == null){
            return;
        }
        // Copies the end value, the type and the id from the response item as plain strings.
        mLotCampaignEndTmp = campInfo.getLotCampaignEndTmp();
        mLotCampaignType = campInfo.getLotCampaignType();
        mLotCampaignId = campInfo.getLotCampaignId();
    }

    public String getLotCampaignEndTmp() {
        return mLotCampaignEndTmp;
    }
    public String getLotCampaignId() {
        return mLotCampaignId;
    }
    public String getLotCampaignType() {
        return mLotCampaignType;
    }

    /**
     * @param lotCampaignEndTmp the lotCampaignEndTmp to set
     */
    public void setLotCampaignEndTmp(String lotCampaignEndTmp) {
        this.mLotCampaignEndTmp = lotCampaignEndTmp;
    }

    /**
     * @param lotCampaignId the lotCampaignId to set
     */
    public void setLotCampaignId(String lotCampaignId) {
        this.mLotCampaignId = lotCampaignId;
    }

    /**
     * @param lotCampaignType the lotCampaignType to set
     */
    public void setLotCampaignType(String lotCampaignType) {
        this.mLotCampaignType = lotCampaignType;
    }
}
