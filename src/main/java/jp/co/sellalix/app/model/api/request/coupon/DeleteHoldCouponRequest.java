/*
 * Builds the request that deletes held coupons. The token and a CouponInfo list go into a wrapper
 * serialized under "hold_coupon_dlt_yokyu_ivo". getGetParams renders the token and the list as a
 * query string, and setOnetimeToken replaces only the token.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * お気に入りクーポン削除リクエストデータ
 */
public class DeleteHoldCouponRequest extends RequestModel {

    @SerializedName("hold_coupon_dlt_yokyu_ivo")
    private DeleteHoldCouponRequestWrapper mRequestWrapper;

    public DeleteHoldCouponRequest(
            String onetimeToken,
            ArrayList<CouponInfo> couponInfos) {

        mRequestWrapper = new DeleteHoldCouponRequestWrapper(onetimeToken, couponInfos);
    }

    @Override
    public String getGetParams() {

        // String.valueOf turns a null list into "null"; otherwise it gives the list's bracketed
        // string form built from each element's string form.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&coupon_lst=" + String.valueOf(mRequestWrapper.mCouponInfos)
                ;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class DeleteHoldCouponRequestWrapper {

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        /**
         * The caller's list is stored by reference rather than copied, so later changes to it
         * reach the serialized body.
         */
        @SerializedName("coupon_lst")
        private ArrayList<CouponInfo> mCouponInfos;

        DeleteHoldCouponRequestWrapper(
                String onetimeToken,
                ArrayList<CouponInfo> couponInfos) {
            mOnetimeToken = onetimeToken;
            mCouponInfos = couponInfos;
        }
    }

}
