/*
 * Builds the lottery campaign timeline request from a one-time token, a campaign id, an int item
 * count and a LotTimeLinePrevsLineInfo, all kept in one wrapper that Gson nests under a single
 * top-level key. The JSON body writes the LotTimeLinePrevsLineInfo as a nested object of its two
 * annotated fields. getGetParams instead appends it through Java string conversion.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * GetLotCampaignTimeLineBody
 */
public class GetLotCampaignTimeLineRequest extends RequestModel {

    @SerializedName("lottery_campaign_time_line_refr_ivo")
    private GetLotCampaignTimeLineRequestWrapper mRequestWrapper;

    public GetLotCampaignTimeLineRequest(String onetimeToken, String lotCampaignId, int dispItemNumb, LotTimeLinePrevsLineInfo lotTimeLine){
        mRequestWrapper = new GetLotCampaignTimeLineRequestWrapper(onetimeToken, lotCampaignId, dispItemNumb ,lotTimeLine);
    }

    @Override
    public String getGetParams() {
        // The order is token, campaign id, item count, then the line info. Nothing is encoded, and
        // a null line info appears as the text null.
        return "?"+"onetime_token="    + mRequestWrapper.mOnetimeToken +
                "&"+"lottery_campaign_id=" + mRequestWrapper.mLotCampaignId +
                "&"+"disp_item_numb="  + mRequestWrapper.mDispItemNumb +
                "&"+"lottery_campaign_time_line_prevs_lst_line_info=" + mRequestWrapper.mLotTimeLinePrevsLineInfo;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // Only the token can be replaced after construction.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * GetLotCampaignTimeLineRequestWrapper
     */
    private class GetLotCampaignTimeLineRequestWrapper{

        @SerializedName("onetime_token")
        private String                      mOnetimeToken;

        @SerializedName("lottery_campaign_id")
        private String                      mLotCampaignId;

        @SerializedName("disp_item_numb")
        private int                         mDispItemNumb;

        /**
         * Kept by reference. LotTimeLinePrevsLineInfo has no public setters, so its contents stay
         * as they were when it was built.
         */
        @SerializedName("lottery_campaign_time_line_prevs_lst_line_info")
        private LotTimeLinePrevsLineInfo    mLotTimeLinePrevsLineInfo;

        GetLotCampaignTimeLineRequestWrapper (String onetimeToken, String lotCampaignId, int dispItemNumb, LotTimeLinePrevsLineInfo lottoCampList){
            mOnetimeToken         = onetimeToken;
            mLotCampaignId        = lotCampaignId;
            mDispItemNumb         = dispItemNumb;
            mLotTimeLinePrevsLineInfo  = lottoCampList;
        }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
