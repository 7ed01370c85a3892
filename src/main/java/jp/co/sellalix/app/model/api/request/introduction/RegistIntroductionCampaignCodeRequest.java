/*
 * Builds a request that submits an introduction code with the one-time token. Gson nests both
 * under intro_cd_tying_rgst_IVO, and getGetParams renders them as a query string. setOnetimeToken
 * updates the shared wrapper, so both forms carry the new token.
 */
package jp.co.sellalix.app.model.api.request.introduction;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class RegistIntroductionCampaignCodeRequest extends RequestModel {

    private class RegistIntroductionCampaignCodeRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("intro_cd")
        private String mCode;

        RegistIntroductionCampaignCodeRequestWrapper(String onetimeToken, String code) {
            mOnetimeToken = onetimeToken;
            mCode = code;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

    @SerializedName("intro_cd_tying_rgst_IVO")
    private RegistIntroductionCampaignCodeRequestWrapper mRequestWrapper;


    public RegistIntroductionCampaignCodeRequest(String onetimeToken, String code) {
        mRequestWrapper = new RegistIntroductionCampaignCodeRequestWrapper(onetimeToken, code);
    }

    @Override
    public String getGetParams() {
        // The code travels under intro_cd in the body but under code in the query, and it is
        // appended as given, with no URL encoding.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken + "&code=" + mRequestWrapper.mCode;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
}
