/*
 * Maps the coupon_new_numb count from a reply into an int, and GetCouponCountResponse uses this
 * class as its payload.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class CouponCount extends APIModelBase {

    /**
     * If the key is absent from the JSON, the count stays at 0.
     */
    @SerializedName("coupon_new_numb")
    @Expose
    private int mCouponNewNumb;


    public int getCouponNewNumb() {
        return mCouponNewNumb;
    }

    public void setCouponNewNumb(int mCouponNewNumb) {
        this.mCouponNewNumb = mCouponNewNumb;
    }
}
