/*
 * Builds the lottery campaign list request from a one-time token, an int item count and a
 * LotCampaignLstPrevsLineInfo, all kept in one wrapper that Gson nests under a single top-level
 * key. In the JSON body the LotCampaignLstPrevsLineInfo becomes a nested object of its annotated
 * fields. getGetParams instead appends it through Java string conversion.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * GetLotCampaignListBody
 */
public class GetLotCampaignListRequest extends RequestModel {

    @SerializedName("lottery_campaign_lst_refr_ivo")
    private GetLotCampaignListRequestWrapper mRequestWrapper;

    public GetLotCampaignListRequest(String onetimeToken, int dispItemNumb, LotCampaignLstPrevsLineInfo lottoCampList ){
        mRequestWrapper = new GetLotCampaignListRequestWrapper(onetimeToken, dispItemNumb,lottoCampList);
    }

    @Override
    public String getGetParams() {
        // The int is rendered in decimal, so 20 gives disp_item_numb=20. A null
        // LotCampaignLstPrevsLineInfo appears as the text null.
        return "?"+"onetime_token="    + mRequestWrapper.mOnetimeToken +
                "&"+"disp_item_numb="  + mRequestWrapper.mDispItemNumb +
                "&"+"lottery_campaign_lst_prevs_lst_line_info=" + mRequestWrapper.mLotCampaignLstPrevsLineInfo;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // Only the token changes here; the item count has no setter.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * GetLotCampaignListRequestWrapper
     */
    private class GetLotCampaignListRequestWrapper {

        @SerializedName("onetime_token")
        private String                  mOnetimeToken;

        @SerializedName("disp_item_numb")
        private int                     mDispItemNumb;

        /**
         * Held by reference, so later calls to the caller's setters on this object change what the
         * request sends.
         */
        @SerializedName("lottery_campaign_lst_prevs_lst_line_info")
        private LotCampaignLstPrevsLineInfo  mLotCampaignLstPrevsLineInfo;

        GetLotCampaignListRequestWrapper (String onetimeToken, int dispItemNumb, LotCampaignLstPrevsLineInfo lottoCampList){
            mOnetimeToken                       = onetimeToken;
            mDispItemNumb                       = dispItemNumb;
            mLotCampaignLstPrevsLineInfo        = lottoCampList;
        }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
