/*
 * Sends a single one-time token, nested inside a wrapper object under its own Gson key and also
 * rendered as the GET query ?onetime_token=T.
 */
package jp.co.sellalix.app.model.api.request.myseven;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * マイルポイント残高取得配信 API リクエスト
 */
public class MileBalanceInfoGetRequest extends RequestModel {

    @SerializedName("mile_balance_info_get_IVO")
    private MileBalanceInfoGetRequestWrapper mRequestWrapper;

    /**
     * コンストラクタ
     * @param onetimeToken ワンタイムトークン
     */
    public MileBalanceInfoGetRequest(final String onetimeToken) {

        mRequestWrapper = new MileBalanceInfoGetRequestWrapper(onetimeToken);
    }

    @Override
    public String getGetParams() {

        return "?onetime_token=" + mRequestWrapper.mOnetimeToken;
    }

    /**
     * Delegates to the wrapper, the only place the token is stored, so the next getGetParams call
     * returns the new value.
     */
    public void setOnetimeToken(String onetimeToken) {

        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * Being a non-static inner class, each wrapper belongs to the request instance that created
     * it.
     */
    private class MileBalanceInfoGetRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;

        public MileBalanceInfoGetRequestWrapper(final String onetimeToken) {

            mOnetimeToken = onetimeToken;
        }

        public void setOnetimeToken(String onetimeToken) {

            mOnetimeToken = onetimeToken;
        }
    }

}
