/*
 * Builds a campaign list request from a token and a page size. Gson nests them under
 * intro_campaign_lst_inquiry_ivo, and getGetParams renders them as a query string. The wrapper
 * also has a slot of type IntroductionCampaignLstPrevsLineInfo under
 * intro_campaign_lst_prevs_lst_line_info, but the constructor sets only the token and the size.
 */
package jp.co.sellalix.app.model.api.request.introduction;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class GetIntroductionCampaignListRequest extends RequestModel {

    private class GetIntroductionCampaignListRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("disp_item_numb")
        private int mDispItemNumb;
        @SerializedName("intro_campaign_lst_prevs_lst_line_info")
        private IntroductionCampaignLstPrevsLineInfo mIntroductionCampaignLstPrevsLineInfo;

        GetIntroductionCampaignListRequestWrapper(String onetimeToken, int dispItemNumb) {
            mOnetimeToken = onetimeToken;
            mDispItemNumb = dispItemNumb;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

    @SerializedName("intro_campaign_lst_inquiry_ivo")
    private GetIntroductionCampaignListRequestWrapper mRequestWrapper;


    public GetIntroductionCampaignListRequest(String onetimeToken, int dispItemNumb) {
        mRequestWrapper = new GetIntroductionCampaignListRequestWrapper(onetimeToken, dispItemNumb);
    }

    @Override
    public String getGetParams() {
        // The third value is String.valueOf of that object, so the query shows whatever its
        // toString yields, or null when the slot is empty. No value here is URL-encoded.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&disp_item_numb=" + mRequestWrapper.mDispItemNumb
                + "&intro_campaign_lst_prevs_lst_line_info=" + String.valueOf(mRequestWrapper.mIntroductionCampaignLstPrevsLineInfo);
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
}
