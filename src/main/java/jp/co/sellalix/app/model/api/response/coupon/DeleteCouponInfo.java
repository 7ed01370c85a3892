/*
 * Identifies one deleted coupon by its coupon_id, as an element of DeleteHoldCouponInfo's list.
 * The class is package-private, so only classes in this package can name it.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

class DeleteCouponInfo extends ResponseModel {
    @SerializedName("coupon_id")
    @Expose
    private String mCouponId;


    public String getCouponId() {
        return mCouponId;
    }

    public void setCouponId(String mCouponId) {
        this.mCouponId = mCouponId;
    }
}
