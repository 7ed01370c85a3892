/*
 * Builds the link registration request. The constructor stores the one-time token and the account
 * token in a wrapper that Gson nests under one top-level key, and getGetParams renders the same
 * two values as a query string.
 */
package jp.co.sellalix.app.model.api.request.line;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * requestRegistLineLink
 */
public class requestRegistLineLink extends RequestModel {

    @SerializedName("line_tying_rgst_IVO")
    private setUpdateLineLinkRequestWrapper mRequestWrapper;

    public requestRegistLineLink(String onetimeToken, String _line_acc_token ) {
        mRequestWrapper = new setUpdateLineLinkRequestWrapper(
                onetimeToken,
                _line_acc_token
        );
    }

    @Override
    public String getGetParams() {
        // Emits onetime_token first, then line_acc_token, each appended without encoding. For
        // tokens a and b this gives ?onetime_token=a&line_acc_token=b.
        return "?"+"onetime_token=" + mRequestWrapper.mOnetimeToken +
               "&"+"line_acc_token="+ mRequestWrapper._line_acc_token;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // Only the one-time token can change after construction; the account token stays as the
        // constructor set it.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * setUpdateLineLinkRequestWrapper
     */
    private class setUpdateLineLinkRequestWrapper {

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("line_acc_token")
        private String _line_acc_token;

        setUpdateLineLinkRequestWrapper(String onetimeToken,String line_acc_token) {
            mOnetimeToken = onetimeToken;
            _line_acc_token     = line_acc_token;
        }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
