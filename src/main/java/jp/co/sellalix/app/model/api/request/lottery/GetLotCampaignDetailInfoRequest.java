/*
 * Builds the detail request for one lottery campaign. The constructor puts the one-time token and
 * the campaign id in a wrapper that Gson nests under one top-level key, and getGetParams turns the
 * same values into a query string.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * GetLotCampaignDetailInfoBody
 */
public class GetLotCampaignDetailInfoRequest extends RequestModel {

    @SerializedName("lottery_campaign_ssi_refr_ivo")
    private GetLotCampaignDetailInfoRequestWrapper mRequestWrapper;


    public GetLotCampaignDetailInfoRequest(String onetimeToken, String lotCampaignId){
        mRequestWrapper = new GetLotCampaignDetailInfoRequestWrapper(onetimeToken, lotCampaignId);
     }

    @Override
    public String getGetParams() {
        // Token comes first, then campaign id, and neither is encoded; a null id gives
        // lottery_campaign_id=null.
        return "?"+"onetime_token="    + mRequestWrapper.mOnetimeToken +
                "&"+"lottery_campaign_id=" + mRequestWrapper.mLotCampaignId;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // The campaign id has no setter, so only the token changes after construction.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * GetLotCampaignDetailInfoRequestWrapper
     */
    private class GetLotCampaignDetailInfoRequestWrapper {

        @SerializedName("onetime_token")
        private String  mOnetimeToken;

        @SerializedName("lottery_campaign_id")
        private String  mLotCampaignId;

        /**
         * Stores the arguments exactly as given, with no null check.
         */
        GetLotCampaignDetailInfoRequestWrapper (String onetimeToken, String lotCampaignId){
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
