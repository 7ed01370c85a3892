/*
 * Holds a single lottery campaign id that Gson serializes as lottery_campaign_id. The value is set
 * once in the constructor through a private setter and afterwards is only read.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

/**
 * LotCampaignInfo
 */
public class LotCampaignInfo {

    @SerializedName("lottery_campaign_id")
    private String mLotCampaignId;

    public LotCampaignInfo(String campaignId) {
        setLotCampaignId(campaignId);
    }

    /**
     * @param lotCampaignId the lotCampaignId to set
     */
    private void setLotCampaignId(String lotCampaignId) {
        this.mLotCampaignId = lotCampaignId;
    }

    /**
     * @return the lotCampaignId
     */
    public String getLotCampaignId() {
        return mLotCampaignId;
    }
}
