/*
 * Builds the ad-reward lottery request for one campaign. The one-time token and the campaign id
 * live in a wrapper that Gson nests under one top-level key, and getGetParams renders both as a
 * query string.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * GetLotCampaignAdvertRewardBody
 */
public class GetLotCampaignAdvertRewardRequest extends RequestModel {

    @SerializedName("ad_snddat_acquisition_lottrig_giv_ivo")
    private GetLotCampaignAdvertRewardRequestWrapper mRequestWrapper;


    public GetLotCampaignAdvertRewardRequest(String onetimeToken, String lotCampaignId){
        mRequestWrapper = new GetLotCampaignAdvertRewardRequestWrapper(onetimeToken, lotCampaignId);
     }

    @Override
    public String getGetParams() {
        // For token T and id C this yields ?onetime_token=T&lottery_campaign_id=C, with neither
        // value encoded.
        return "?"+"onetime_token="    + mRequestWrapper.mOnetimeToken +
                "&"+"lottery_campaign_id=" + mRequestWrapper.mLotCampaignId;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // Only the token can be replaced. The campaign id is fixed by the constructor, so a
        // different campaign needs a new request.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * GetLotCampaignAdvertRewardRequestWrapper
     */
    private class GetLotCampaignAdvertRewardRequestWrapper {

        @SerializedName("onetime_token")
        private String  mOnetimeToken;

        @SerializedName("lottery_campaign_id")
        private String  mLotCampaignId;

        GetLotCampaignAdvertRewardRequestWrapper (String onetimeToken, String lotCampaignId){
            mOnetimeToken      = onetimeToken;
            mLotCampaignId     = lotCampaignId;
        }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
