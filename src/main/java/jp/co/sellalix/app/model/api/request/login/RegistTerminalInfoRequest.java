/*
 * Builds the terminal-information registration request from five strings kept in one wrapper,
 * which Gson nests under a single top-level key. getGetParams renders the same five values as a
 * query string, and only the token can be replaced later.
 */
package jp.co.sellalix.app.model.api.request.login;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 端末情報登録リクエスト本文
 */
public class RegistTerminalInfoRequest extends RequestModel {

    @SerializedName("tmnl_infrg_yokyu_ivo")
    private RegistTerminalInfoRequestWrapper mRequestWrapper;


    /**
     * Arguments must come in the order popInfoId, usrKbn, prfctrCd, onetimeToken, dvcType. All
     * five are Strings, so swapping two of them compiles but sends the wrong values.
     */
    public RegistTerminalInfoRequest(String popInfoId, String usrKbn, String prfctrCd, String onetimeToken, String dvcType) {
        mRequestWrapper = new RegistTerminalInfoRequestWrapper(popInfoId, usrKbn, prfctrCd, onetimeToken, dvcType);
    }

    @Override
    public String getGetParams() {
        // The query order follows the wrapper fields, so onetime_token comes fourth rather than
        // first as in the other requests. Each value goes in without encoding, and a null becomes
        // the text null.
        return "?"+"popinfo_id=" + mRequestWrapper.mPopinfoId +
               "&"+"usr_kbn=" +mRequestWrapper.mUseKbn +
               "&"+"prfctr_cd=" +mRequestWrapper.mPrfctrCd +
               "&"+"onetime_token=" + mRequestWrapper.mOnetimeToken +
               "&"+"dvc_type=" +mRequestWrapper.mDvcType;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * 端末情報登録リクエストラッパー
     */
    private class RegistTerminalInfoRequestWrapper {
        @SerializedName("popinfo_id")
        private String mPopinfoId;
        /**
         * The field name differs from the key, but only the annotation decides the JSON name
         * usr_kbn.
         */
        @SerializedName("usr_kbn")
        private String mUseKbn;
        @SerializedName("prfctr_cd")
        private String mPrfctrCd;
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("dvc_type")
        private String mDvcType;

        RegistTerminalInfoRequestWrapper(String popinfoId, String usrKbn, String prfctrCd, String onetimeToken, String dvcType) {
            mPopinfoId = popinfoId;
            mUseKbn = usrKbn;
            mPrfctrCd = prfctrCd;
            mOnetimeToken = onetimeToken;
            mDvcType = dvcType;
        }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
