/*
 * Callback for a target fragment to receive an updated coupon.
 */
package jp.co.sellalix.app.fragment.coupon;

import jp.co.sellalix.app.model.app.coupon.CouponInfo;

public interface CouponInfoListener {
    void onCouponUpdated(CouponInfo couponInfo);
}
