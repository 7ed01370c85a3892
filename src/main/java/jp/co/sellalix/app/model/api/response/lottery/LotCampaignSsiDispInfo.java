/*
 * Wraps the campaign detail object found under "lottery_campaign_ssi_disp_info" and is the type
 * argument of GetLotCampaignDetailInfoResponse. Callers reach the details through
 * getLotCampaignDetailDispInfo, which is null when that key is absent.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class LotCampaignSsiDispInfo extends APIModelBase {
    @Expose
    @SerializedName("lottery_campaign_ssi_disp_info")
    private LotCampaignDetailDispInfo mLotCampaignDetailDispInfo;

    public LotCampaignDetailDispInfo getLotCampaignDetailDispInfo() {
        return mLotCampaignDetailDispInfo;
    }

    public void setLotCampaignDetailDispInfo(LotCampaignDetailDispInfo mLotCampaignDetailDispInfo) {
        this.mLotCampaignDetailDispInfo = mLotCampaignDetailDispInfo;
    }
}
