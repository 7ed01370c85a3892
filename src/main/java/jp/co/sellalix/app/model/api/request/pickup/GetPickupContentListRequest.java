/*
 * Builds a pickup-content request from a token, pop info ID, user type, item count and two
 * previous-list-line objects, one for recommendations and one for campaigns. All six values live
 * in a private inner wrapper serialized under pickup_cntns_info_get_yokyu_ivo, and getGetParams
 * renders the same values flat as a query string. setOnetimeToken forwards to the wrapper, so the
 * token can be refreshed after construction without rebuilding the other fields.
 */
package jp.co.sellalix.app.model.api.request.pickup;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.request.campaign.CampaignLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.request.recommend.RecommendLstPrevsLstLineInfo;

/**
 * ピックアップ情報取得要求
 */
public class GetPickupContentListRequest extends RequestModel{

    /**
     * Created once by the constructor; getGetParams reads its fields directly and setOnetimeToken
     * changes it, so both see the same state.
     */
    @SerializedName("pickup_cntns_info_get_yokyu_ivo")
    private GetPickupContentRequestWrapper mRequestWrapper;

    /**
     * コンストラクタ
     *
     * @param onetimeToken
     * @param popInfoId
     * @param userType
     * @param dispItemNum
     * @param recommendLstPrevsLstLineInfo
     * @param campaignLstPrevsLstLineInfo
     */
    public GetPickupContentListRequest(String onetimeToken, String popInfoId, String userType, int dispItemNum,
                                       RecommendLstPrevsLstLineInfo recommendLstPrevsLstLineInfo,
                                       CampaignLstPrevsLstLineInfo campaignLstPrevsLstLineInfo){
        mRequestWrapper = new GetPickupContentRequestWrapper(onetimeToken, popInfoId, userType, dispItemNum,
                recommendLstPrevsLstLineInfo, campaignLstPrevsLstLineInfo);
    }

    @Override
    public String getGetParams() {
        String params = "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&popinfo_id=" + mRequestWrapper.mPopinfoId
                + "&usr_kbn=" + mRequestWrapper.mUsrKbn
                + "&disp_item_numb=" + mRequestWrapper.mDispItemNumb
                + "&rcmmndtn_lst_prevs_lst_line_info=" + String.valueOf(mRequestWrapper.mRecommendLstPrevsLstLineInfo)
                + "&campaign_lst_prevs_lst_line_info=" + String.valueOf(mRequestWrapper.mCampaignLstPrevsLstLineInfo);
        return params;
    }
    public void setOnetimeToken(String onetimeToken){
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * Mirrors the nested JSON object: each field's serialized name equals the query parameter name
     * used in getGetParams.
     */
    private class GetPickupContentRequestWrapper{
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("popinfo_id")
        private String mPopinfoId;
        @SerializedName("usr_kbn")
        private String mUsrKbn;
        @SerializedName("disp_item_numb")
        private int mDispItemNumb;
        @SerializedName("rcmmndtn_lst_prevs_lst_line_info")
        private RecommendLstPrevsLstLineInfo mRecommendLstPrevsLstLineInfo;
        @SerializedName("campaign_lst_prevs_lst_line_info")
        private CampaignLstPrevsLstLineInfo mCampaignLstPrevsLstLineInfo;

        GetPickupContentRequestWrapper(String onetimeToken, String popInfoId, String userType,
                                       int dispItemNum, RecommendLstPrevsLstLineInfo recommendLstPrevsLstLineInfo,
                                       CampaignLstPrevsLstLineInfo campaignLstPrevsLstLineInfo){
            this.mOnetimeToken = onetimeToken;
            this.mPopinfoId = popInfoId;
            this.mUsrKbn = userType;
            // The item count is a primitive int, so it always appears in the query, as
            // disp_item_numb=0 when zero is passed.
            this.mDispItemNumb = dispItemNum;
            this.mRecommendLstPrevsLstLineInfo = recommendLstPrevsLstLineInfo;
            this.mCampaignLstPrevsLstLineInfo = campaignLstPrevsLstLineInfo;
        }

        public void setOnetimeToken(String onetimeToken){
            this.mOnetimeToken = onetimeToken;
        }

    }
}
