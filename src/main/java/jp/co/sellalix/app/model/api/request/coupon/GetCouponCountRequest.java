/*
 * Requests the new-coupon count using only a one-time token. The token is wrapped under
 * "coupon_new_numb_get_yokyu_ivo" for serialization and is also the single query parameter from
 * getGetParams. setOnetimeToken updates the wrapper, so the next serialization or getGetParams
 * call uses the new token.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 新着枚数件数取得リクエストデータ
 */
public class GetCouponCountRequest extends RequestModel {

    @SerializedName("coupon_new_numb_get_yokyu_ivo")
    private CouponCountGetRequestWrapper mRequestWrapper;

    public GetCouponCountRequest(String onetimeToken) {
        mRequestWrapper = new CouponCountGetRequestWrapper(onetimeToken);
    }

    @Override
    public String getGetParams() {
        // e.g. token "abc" gives "?onetime_token=abc"; a null token gives "?onetime_token=null".
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class CouponCountGetRequestWrapper {

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        CouponCountGetRequestWrapper(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

}
