package jp.co.sellalix.app.model.api.response.coupon;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * 保有クーポン削除レスポンスクラス
 */
public class DeleteHoldCouponResponse extends ResponseModel<DeleteHoldCouponInfo> {}
