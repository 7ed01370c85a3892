/*
 * Builds the line-info object that GetLotTargetListRequest takes by copying four values from a
 * LotTargetDispInfo response item. They go into Gson-annotated fields under the keys
 * lottery_entry_end_tmp, lottery_type, lottery_campaign_id and lottery_seq_no. Public setters let
 * a caller change any of them after construction, and the request holds this object by reference,
 * so such changes reach that request too.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.lottery.LotTargetDispInfo;

/**
 * LotTargetLstPrevsLineInfo
 */
public class LotTargetLstPrevsLineInfo {

    @SerializedName("lottery_entry_end_tmp")
    private String mLotCampaignEntryTmp;

    @SerializedName("lottery_type")
    private String mLotCampaignType;

    @SerializedName("lottery_campaign_id")
    private String mLotCampaignId;

    /**
     * The sequence number is kept as a String, so it is sent exactly as received rather than as a
     * JSON number.
     */
    @SerializedName("lottery_seq_no")
    private String mLotCampaignSeqNo;

    public LotTargetLstPrevsLineInfo(LotTargetDispInfo campInfo) {
        // With a null source the constructor returns early, and all four fields stay null instead
        // of throwing.
        if ( campInfo == null){
            return;
        }
        mLotCampaignEntryTmp = campInfo.getLotCampaignEntryTmp();
        mLotCampaignType = campInfo.getLotCampaignType();
        mLotCampaignId = campInfo.getLotCampaignId();
        mLotCampaignSeqNo = campInfo.getLotCampaignSeqNo();
    }

    public String getLotCampaignEntryTmp() {
        return mLotCampaignEntryTmp;
    }
    public String getLotCampaignId() {
        return mLotCampaignId;
    }
    public String getLotCampaignSeqNo() {
        return mLotCampaignSeqNo;
    }
    public String getLotCampaignType() {
        return mLotCampaignType;
    }

    /**
     * @param lotCampaignEntryTmp the lotCampaignEntryTmp to set
     */
    public void setLotCampaignEntryTmp(String lotCampaignEntryTmp) {
        this.mLotCampaignEntryTmp = lotCampaignEntryTmp;
    }

    /**
     * @param lotCampaignId the lotCampaignId to set
     */
    public void setLotCampaignId(String lotCampaignId) {
        this.mLotCampaignId = lotCampaignId;
    }

    /**
     * @param lotCampaignSeqNo the lotCampaignSeqNo to set
     */
    public void setLotCampaignSeqNo(String lotCampaignSeqNo) {
        this.mLotCampaignSeqNo = lotCampaignSeqNo;
    }

    /**
     * @param lotCampaignType the lotCampaignType to set
     */
    public void setLotCampaignType(String lotCampaignType) {
        this.mLotCampaignType = lotCampaignType;
    }
}
