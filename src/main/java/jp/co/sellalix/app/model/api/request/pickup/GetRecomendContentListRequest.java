/*
 * Builds a recommendation-content request with the same token, pop info ID, user type and item
 * count as the pickup request, plus only the recommendation previous-list-line object. The values
 * sit in a private inner wrapper serialized under rcmmndtn_cntns_info_get_yokyu_ivo, while
 * getGetParams renders them as a flat query string. setOnetimeToken writes through to the wrapper,
 * so a later query carries the new token.
 */
package jp.co.sellalix.app.model.api.request.pickup;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.request.recommend.RecommendLstPrevsLstLineInfo;

/**
 * おすすめ情報取得要求
 */
public class GetRecomendContentListRequest extends RequestModel{

    @SerializedName("rcmmndtn_cntns_info_get_yokyu_ivo")
    private GetPickupContentRequestWrapper mRequestWrapper;

    /**
     * コンストラクタ
     *
     * @param onetimeToken
     * @param popInfoId
     * @param userType
     * @param dispItemNum
     * @param recommendLstPrevsLstLineInfo
     */
    public GetRecomendContentListRequest(String onetimeToken, String popInfoId, String userType,
                                         int dispItemNum, RecommendLstPrevsLstLineInfo recommendLstPrevsLstLineInfo){
        mRequestWrapper = new GetPickupContentRequestWrapper(onetimeToken, popInfoId, userType, dispItemNum,
                recommendLstPrevsLstLineInfo);
    }

    @Override
    public String getGetParams() {
        String params = "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&popinfo_id=" + mRequestWrapper.mPopinfoId
                + "&usr_kbn=" + mRequestWrapper.mUsrKbn
                + "&disp_item_numb=" + mRequestWrapper.mDispItemNumb
                + "&rcmmndtn_lst_prevs_lst_line_info=" + String.valueOf(mRequestWrapper.mRecommendLstPrevsLstLineInfo);
        return params;
    }

    public void setOnetimeToken(String onetimeToken){
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * Shares its name with the wrapper in the pickup request, but as a private inner class it is a
     * separate type with its own set of fields.
     */
    private class GetPickupContentRequestWrapper{
        @SerializedName("rcmmndtn_type")
        private String mRcmmndthType;
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("popinfo_id")
        private String mPopinfoId;
        @SerializedName("usr_kbn")
        private String mUsrKbn;
        /**
         * Stored as a primitive int, so disp_item_numb always appears in the query, for example
         * disp_item_numb=10.
         */
        @SerializedName("disp_item_numb")
        private int mDispItemNumb;
        @SerializedName("rcmmndtn_lst_prevs_lst_line_info")
        private RecommendLstPrevsLstLineInfo mRecommendLstPrevsLstLineInfo;


        GetPickupContentRequestWrapper(String onetimeToken, String popInfoId, String userType,
                                       int dispItemNum, RecommendLstPrevsLstLineInfo recommendLstPrevsLstLineInfo){
            this.mOnetimeToken = onetimeToken;
            this.mPopinfoId = popInfoId;
            this.mUsrKbn = userType;
            this.mDispItemNumb = dispItemNum;
            this.mRecommendLstPrevsLstLineInfo = recommendLstPrevsLstLineInfo;
        }

        public void setOnetimeToken(String onetimeToken){
            this.mOnetimeToken = onetimeToken;
        }

    }
}
