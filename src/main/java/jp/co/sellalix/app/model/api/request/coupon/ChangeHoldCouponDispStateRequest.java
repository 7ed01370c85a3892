/*
 * Builds the request that changes the display state of held coupons. The constructor places the
 * token, a list of CouponInfo and a display state string in a wrapper, which Gson serializes under
 * "hold_coupon_chg_disp_state_yokyu_ivo". getGetParams and setOnetimeToken both work on that same
 * wrapper.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * お気に入りクーポン表示状態変更リクエストデータ
 */
public class ChangeHoldCouponDispStateRequest extends RequestModel {

    @SerializedName("hold_coupon_chg_disp_state_yokyu_ivo")
    private ChangeHoldCouponDispStateRequestWrapper mRequestWrapper;

    public ChangeHoldCouponDispStateRequest(
            String onetimeToken,
            ArrayList<CouponInfo> couponInfos,
            String dispState) {

        mRequestWrapper = new ChangeHoldCouponDispStateRequestWrapper(onetimeToken, couponInfos, dispState);
    }

    @Override
    public String getGetParams() {

        // The query string carries only the token and the list's string form; the display state is
        // present only in the serialized body. A null list is rendered as "null" by
        // String.valueOf.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&coupon_lst=" + String.valueOf(mRequestWrapper.mCouponInfos)
                ;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class ChangeHoldCouponDispStateRequestWrapper {

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        /**
         * The list is kept by reference, so changes the caller makes to it after construction
         * appear in later serialization.
         */
        @SerializedName("coupon_lst")
        private ArrayList<CouponInfo> mCouponInfos;

        @SerializedName("disp_state")
        private String mDispState;

        ChangeHoldCouponDispStateRequestWrapper(
                String onetimeToken,
                ArrayList<CouponInfo> couponInfos,
                String dispState) {
            mOnetimeToken = onetimeToken;
            mCouponInfos = couponInfos;
            mDispState = dispState;
        }
    }
}
