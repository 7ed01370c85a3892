/*
 * Pairs a coupon ID with its sequence number, serialized as coupon_id and coupon_seq_no. Its
 * setters are private, so outside code sets the values only through the constructor. The
 * hold-coupon requests use it as list elements or as a single entry.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

/**
 * クーポン情報
 */
public class CouponInfo {

    public CouponInfo(String couponId, String couponSeqNo) {
        setCouponId(couponId);
        setCouponSeqNo(couponSeqNo);
    }

    private void setCouponId(String couponId) {
        mCouponId = couponId;
    }

    private void setCouponSeqNo(String couponSeqNo) {
        mCouponSeqNo = couponSeqNo;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public String getCouponSeqNo() {
        return mCouponSeqNo;
    }

    @SerializedName("coupon_id")
    private String  mCouponId;        // クーポンID

    @SerializedName("coupon_seq_no")
    private String mCouponSeqNo;      // クーポン連番
}
