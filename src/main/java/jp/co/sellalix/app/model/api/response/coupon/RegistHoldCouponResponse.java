package jp.co.sellalix.app.model.api.response.coupon;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * 保有クーポン登録レスポンスクラス
 */
public class RegistHoldCouponResponse extends ResponseModel<RegistHoldCouponInfo> {}
