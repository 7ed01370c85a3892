/*
 * Binds ResponseModel to HoldCouponInfo, whose payload is the held-coupon list.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class GetHoldCouponListResponse extends ResponseModel<HoldCouponInfo> {}
