/*
 * Builds the logout request from three strings: the one-time token, popinfo_id and
 * cmn_mmbr_id_hash. They are held in one wrapper that Gson nests under a single top-level key, and
 * getGetParams renders the same values as a query string. Only the token has a setter, so the
 * other two are fixed once the request is built.
 */
package jp.co.sellalix.app.model.api.request.login;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * ログアウト時リクエスト本文
 */
public class RegistLogoutRequest extends RequestModel {

    @SerializedName("logout_yokyu_ivo")
    private RegistLogoutRequestWrapper mRequestWrapper;


    public RegistLogoutRequest(String onetimeToken, String popinfoId, String cmnMmbrIdHash) {
        mRequestWrapper = new RegistLogoutRequestWrapper(onetimeToken, popinfoId, cmnMmbrIdHash);
    }

    @Override
    public String getGetParams() {
        // Parameters come in the order token, popinfo_id, then the hash. Values go in without
        // encoding, so any value containing & or = must be escaped by the caller before
        // construction.
        return "?"+"onetime_token=" + mRequestWrapper.mOnetimeToken +
               "&"+"popinfo_id=" +mRequestWrapper.mPopinfoId +
               "&"+"cmn_mmbr_id_hash=" +mRequestWrapper.mCmnMmbrIdHash;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * ログアウト時リクエストラッパー
     */
    private class RegistLogoutRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("popinfo_id")
        private String mPopinfoId;
        @SerializedName("cmn_mmbr_id_hash")
        private String mCmnMmbrIdHash;

        RegistLogoutRequestWrapper(String onetimeToken, String popinfoId, String cmnMmbrIdHash) {
            mOnetimeToken = onetimeToken;
            mPopinfoId = popinfoId;
            mCmnMmbrIdHash = cmnMmbrIdHash;
        }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
