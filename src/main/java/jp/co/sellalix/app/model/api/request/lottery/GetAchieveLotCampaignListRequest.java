/*
 * Builds the request for the achieved lottery campaign list, which carries only the one-time
 * token. Gson nests the token in a wrapper under one top-level key, and getGetParams repeats it as
 * the only query parameter.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * GetAchieveLotCampaignListBody
 */
public class GetAchieveLotCampaignListRequest extends RequestModel {

    @SerializedName("achieve_lottery_campaign_lst_refr_ivo")
    private GetAchieveLotCampaignListRequestWrapper mRequestWrapper;

    public GetAchieveLotCampaignListRequest(String onetimeToken){
        mRequestWrapper = new GetAchieveLotCampaignListRequestWrapper(onetimeToken);
    }

    @Override
    public String getGetParams() {
        // The token is appended without encoding, so a null token yields onetime_token=null.
        return "?"+"onetime_token=" + mRequestWrapper.mOnetimeToken;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // Changes the wrapper field, so both the body and every later query string pick up the new
        // token.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * GetAchieveLotCampaignListRequestWrapper
     */
    private class GetAchieveLotCampaignListRequestWrapper {

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        GetAchieveLotCampaignListRequestWrapper(String onetimeToken){
            mOnetimeToken = onetimeToken;
        }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
