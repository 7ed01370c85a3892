/*
 * Builds the campaign content list request. The constructor stores the token, popinfo ID, user
 * category, display item count and a CampaignLstPrevsLstLineInfo in a private wrapper, which Gson
 * serializes under "campaign_cntns_info_get_yokyu_ivo". getGetParams flattens the same five values
 * into a query string. setOnetimeToken changes only the token inside that wrapper, so both output
 * forms pick up the new token.
 */
package jp.co.sellalix.app.model.api.request.campaign;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * キャンペーンコンテンツ一覧取得リクエストデータ
 */

public class GetCampaignContentListRequest extends RequestModel {
    /**
     * キャンペーンコンテンツ一覧取得内部ラッパーデータ
     */
    private class GetCampaignContentRequestWrapper {

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("popinfo_id")
        private String mPopinfoId;

        @SerializedName("usr_kbn")
        private String mUsrKbn;

        @SerializedName("disp_item_numb")
        private int mDispItemNumb;

        /**
         * In the JSON body this nests as an object with its own snddat_str_tmp, yusn_grd and
         * campaign_id keys.
         */
        @SerializedName("campaign_lst_prevs_lst_line_info")
        private CampaignLstPrevsLstLineInfo mCampaignLstPrevsLstLineInfo;

        /**
         * Stores every argument by reference or value as given; no argument is checked or
         * defaulted.
         */
        GetCampaignContentRequestWrapper(String onetimeToken,
                                         String popinfoId,
                                         String usrKbn,
                                         int dispItemNumb,
                                         CampaignLstPrevsLstLineInfo campaignLstPrevsLstLineInfo
        ) {
            mOnetimeToken = onetimeToken;
            mPopinfoId = popinfoId;
            mUsrKbn = usrKbn;
            mDispItemNumb = dispItemNumb;
            mCampaignLstPrevsLstLineInfo = campaignLstPrevsLstLineInfo;
        }
    }

    @SerializedName("campaign_cntns_info_get_yokyu_ivo")
    private GetCampaignContentRequestWrapper mRequestWrapper;

    public GetCampaignContentListRequest(
            String onetimeToken,
            String popinfoId,
            String usrKbn,
            int dispItemNumb,
            CampaignLstPrevsLstLineInfo campaignLstPrevsLstLineInfo
    ) {
        // The wrapper is created once here, and every later read or token change goes through it.
        mRequestWrapper = new GetCampaignContentRequestWrapper(onetimeToken, popinfoId, usrKbn, dispItemNumb, campaignLstPrevsLstLineInfo);
    }

    @Override
    public String getGetParams() {
        // The int count is written in decimal, e.g. 20 gives "&disp_item_numb=20". The line-info
        // object is appended through its string form, not as its three separate fields as in the
        // JSON body.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&popinfo_id=" + mRequestWrapper.mPopinfoId
                + "&usr_kbn=" + mRequestWrapper.mUsrKbn
                + "&disp_item_numb=" + mRequestWrapper.mDispItemNumb
                + "&campaign_lst_prevs_lst_line_info=" + mRequestWrapper.mCampaignLstPrevsLstLineInfo
                ;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

}
