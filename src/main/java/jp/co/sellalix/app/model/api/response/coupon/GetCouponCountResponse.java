/*
 * Binds ResponseModel to CouponCount so the reply's payload parses into a count.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class GetCouponCountResponse extends ResponseModel<CouponCount> { }
