/*
 * Holds the two values that GetLotCampaignTimeLineRequest takes as its line info, serialized by
 * Gson under lottery_campaign_gauge_get_tmp and lottery_campaign_time_line_id. Both are set only
 * in the constructor, through private setters, so an instance cannot change once built.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

/**
 * LotTimeLinePrevsLineInfo
 */
public class LotTimeLinePrevsLineInfo {
    @SerializedName("lottery_campaign_gauge_get_tmp")
    private String mLotCampaignGaugeGetTmp;

    @SerializedName("lottery_campaign_time_line_id")
    private String mLotCampaignTimeLineId;


    /**
     * Takes the gauge value first and the timeline id second. Both are Strings, so swapping them
     * compiles but sends each value under the other's key.
     */
    public LotTimeLinePrevsLineInfo(String lotCampaignGaugeGetTmp, String lotCampaignTimeLineId) {
        setLotCampaignGaugeGetTmp(lotCampaignGaugeGetTmp);
        setLotCampaignTimeLineId(lotCampaignTimeLineId);
    }

    /**
     * @param lotCampaignGaugeGetTmp the lotCampaignGaugeGetTmp to set
     */
    private void setLotCampaignGaugeGetTmp(String lotCampaignGaugeGetTmp) {
        this.mLotCampaignGaugeGetTmp = lotCampaignGaugeGetTmp;
    }

    /**
     * @param lotCampaignTimeLineId the lotCampaignTimeLineId to set
     */
    private void setLotCampaignTimeLineId(String lotCampaignTimeLineId) {
        this.mLotCampaignTimeLineId = lotCampaignTimeLineId;
    }

    /**
     * @return the lotCampaignGaugeGetTmp
     */
    public String getLotCampaignGaugeGetTmp() {
        return mLotCampaignGaugeGetTmp;
    }

    /**
     * @return the lotCampaignTimeLineId
     */
    public String getLotCampaignTimeLineId() {
        return mLotCampaignTimeLineId;
    }
}
