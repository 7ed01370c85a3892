/*
 * Builds the banner content request. The constructor packs the one-time token, popinfo ID and user
 * category into a private wrapper, which Gson serializes under "banner_cntns_info_get_yokyu_ivo".
 * getGetParams reads the same wrapper fields to build a query string, and setOnetimeToken replaces
 * only the token.
 */
package jp.co.sellalix.app.model.api.request.banner;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * バナー・コンテンツ詳細取得リクエストデータ（バナー）
 */
public class GetBannerContentRequest extends RequestModel {

    /**
     * Outer JSON key; the three request values are nested one level down inside this object.
     */
    @SerializedName("banner_cntns_info_get_yokyu_ivo")
    private GetBannerContentRequestWrapper mRequestWrapper;

    public GetBannerContentRequest(String onetimeToken, String popinfoId, String usrKbn) {
        mRequestWrapper = new GetBannerContentRequestWrapper(onetimeToken, popinfoId, usrKbn);
    }

    @Override
    public String getGetParams() {
        // Values are appended as given, and a null field appears as the text "null"; e.g. token
        // "t1", popinfo "p9", user category "1" gives "?onetime_token=t1&popinfo_id=p9&usr_kbn=1".
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                +"&popinfo_id=" + mRequestWrapper.mPopinfoId
                +"&usr_kbn=" + mRequestWrapper.mUsrKbn;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * Non-static inner class, so it can only be created through an outer instance, as the
     * constructor does; the outer class reads its private fields directly.
     */
    private class GetBannerContentRequestWrapper {

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("popinfo_id")
        private String mPopinfoId;

        @SerializedName("usr_kbn")
        private String mUsrKbn;

        GetBannerContentRequestWrapper(String onetimeToken, String popinfoId, String usrKbn) {
            mOnetimeToken = onetimeToken;
            mPopinfoId = popinfoId;
            mUsrKbn = usrKbn;
        }

    }
}
