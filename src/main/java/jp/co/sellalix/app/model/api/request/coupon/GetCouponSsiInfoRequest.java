/*
 * Builds the request for a coupon's ssi information, identified by a coupon ID and sequence number
 * together with a one-time token. The constructor stores all three in a wrapper serialized under
 * "coupon_ssi_info_refr_yokyu_ivo". getGetParams emits the same three as query parameters, and
 * setOnetimeToken swaps only the token.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * クーポンsi連携情報取得データ
 */
public class GetCouponSsiInfoRequest extends RequestModel {

    @SerializedName("coupon_ssi_info_refr_yokyu_ivo")
    private GetCouponSsiInfoRequestWrapper mRequestWrapper;

    public GetCouponSsiInfoRequest(
            String onetimeToken,
            String couponId,
            String couponSeqNo) {
        mRequestWrapper = new GetCouponSsiInfoRequestWrapper(onetimeToken, couponId, couponSeqNo);
    }

    @Override
    public String getGetParams() {
        // e.g. token "t", coupon "c1", seq "2" gives
        // "?onetime_token=t&coupon_id=c1&coupon_seq_no=2"; values are appended as given.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                +"&coupon_id=" + mRequestWrapper.mCouponId
                +"&coupon_seq_no=" + mRequestWrapper.mCouponSeqNo;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * Non-static inner class created only through the outer constructor; both output forms read
     * its fields, so they always agree on all three values.
     */
    private class GetCouponSsiInfoRequestWrapper {

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("coupon_id")
        private String mCouponId;

        @SerializedName("coupon_seq_no")
        private String mCouponSeqNo;

        GetCouponSsiInfoRequestWrapper(
                String onetimeToken,
                String couponId,
                String couponSeqNo
        ) {
            mOnetimeToken = onetimeToken;
            mCouponId = couponId;
            mCouponSeqNo = couponSeqNo;
        }

    }
}
