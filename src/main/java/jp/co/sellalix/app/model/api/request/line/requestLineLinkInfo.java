/*
 * Builds the link-info lookup request as a Gson body whose single top-level key holds a wrapper
 * with the one-time token, and as a query string made from that same token.
 */
package jp.co.sellalix.app.model.api.request.line;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * lineLinkInfoGetRequestBody
 */
public class requestLineLinkInfo extends RequestModel {

    @SerializedName("line_tying_info_get_IVO")
    private LineLinkInfoGetRequestWrapper mRequestWrapper;

    public requestLineLinkInfo(String onetimeToken) {
        mRequestWrapper = new LineLinkInfoGetRequestWrapper(onetimeToken);
    }

    @Override
    public String getGetParams() {
        // Reads the inner wrapper's private field directly, which Java allows from the enclosing
        // class. The token is appended without encoding, and a null token yields the text null.
        return "?"+"onetime_token=" + mRequestWrapper.mOnetimeToken;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // Writes through to the wrapper, so the body and any later query string both carry the new
        // token.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * LineLinkInfoGetRequestWrapper
     */
    private class LineLinkInfoGetRequestWrapper {

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        LineLinkInfoGetRequestWrapper(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
