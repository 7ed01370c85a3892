/*
 * Builds the request that registers one coupon as held. The token and a single CouponInfo go into
 * a wrapper serialized under "hold_coupon_use_yokyu_ivo". getGetParams emits both as query
 * parameters, and setOnetimeToken replaces only the token.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * お気に入りクーポン登録リクエストデータ
 */
public class RegistHoldCouponRequest extends RequestModel {

    @SerializedName("hold_coupon_use_yokyu_ivo")
    private RegistHoldCouponRequestWrapper mRequestWrapper;

    public RegistHoldCouponRequest(
            String onetimeToken,
            CouponInfo couponInfo) {

        mRequestWrapper = new RegistHoldCouponRequestWrapper(onetimeToken, couponInfo);
    }

    @Override
    public String getGetParams() {

        // The coupon is appended through String.valueOf, so a null CouponInfo gives
        // "&coupon_info=null" and otherwise its string form.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
               +"&coupon_info=" + String.valueOf(mRequestWrapper.mCouponInfo);
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class RegistHoldCouponRequestWrapper {

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        /**
         * In the JSON body this nests as an object with coupon_id and coupon_seq_no.
         */
        @SerializedName("coupon_info")
        private CouponInfo mCouponInfo;

        RegistHoldCouponRequestWrapper(
                String onetimeToken,
                CouponInfo couponInfo) {
            mOnetimeToken = onetimeToken;
            mCouponInfo = couponInfo;
        }
    }
}
