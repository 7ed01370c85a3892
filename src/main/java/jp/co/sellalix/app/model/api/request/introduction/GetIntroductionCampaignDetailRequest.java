/*
 * Builds a campaign detail request from a token and a campaign id. Gson nests them under
 * introduction_code_get_ivo, and getGetParams also renders them as a query string. setOnetimeToken
 * replaces the token in the one wrapper that both forms read.
 */
package jp.co.sellalix.app.model.api.request.introduction;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class GetIntroductionCampaignDetailRequest extends RequestModel {

    private class GetIntroductionCampaignDetailRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("lottery_campaign_id")
        private String mId;

        GetIntroductionCampaignDetailRequestWrapper(String onetimeToken, String id) {
            mOnetimeToken = onetimeToken;
            mId = id;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

    @SerializedName("introduction_code_get_ivo")
    private GetIntroductionCampaignDetailRequestWrapper mRequestWrapper;


    public GetIntroductionCampaignDetailRequest(String onetimeToken, String id) {
        mRequestWrapper = new GetIntroductionCampaignDetailRequestWrapper(onetimeToken, id);
    }

    @Override
    public String getGetParams() {
        // The body key for the id is lottery_campaign_id, but the query parameter is named id;
        // renaming either one does not change the other.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&id=" + mRequestWrapper.mId;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
}
