/*
 * Binds ResponseModel to ChangeHoldCouponDispStateInfo so Gson parses the payload into that type.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ChangeHoldCouponDispStateResponse extends ResponseModel<ChangeHoldCouponDispStateInfo> {}
