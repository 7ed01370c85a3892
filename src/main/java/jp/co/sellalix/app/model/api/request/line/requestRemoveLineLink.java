/*
 * Builds the link removal request, which carries only the one-time token. Gson nests the token in
 * a wrapper under one top-level key, and getGetParams exposes the same value as the only query
 * parameter.
 */
package jp.co.sellalix.app.model.api.request.line;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * requestRemoveLineLink
 */
public class requestRemoveLineLink extends RequestModel {

    @SerializedName("line_tying_kaijo_IVO")
    private setRemoveLineLinkRequestWrapper mRequestWrapper;

    public requestRemoveLineLink(String onetimeToken ) {
        mRequestWrapper = new setRemoveLineLinkRequestWrapper(
                onetimeToken
        );
    }

    @Override
    public String getGetParams() {
        // Appended without encoding; a null token shows up as the text null because string
        // concatenation converts it.
        return "?"+"onetime_token=" + mRequestWrapper.mOnetimeToken;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // Writes through to the wrapper, so the body and the query string stay in step.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * setRemoveLineLinkRequestWrapper
     */
    private class setRemoveLineLinkRequestWrapper {

        @SerializedName("onetime_token")
        private String mOnetimeToken;


        setRemoveLineLinkRequestWrapper(String onetimeToken) {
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
