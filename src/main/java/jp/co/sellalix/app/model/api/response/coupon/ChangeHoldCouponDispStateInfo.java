/*
 * Carries the upd_numb integer from a display-state change reply as the payload type of
 * ChangeHoldCouponDispStateResponse.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ChangeHoldCouponDispStateInfo extends APIModelBase {

    @SerializedName("upd_numb")
    private int mUpdateNumb;

    public int getUpdateNumb() {
        return mUpdateNumb;
    }

    public void setUpdateNumb(int updateNumb) {
        this.mUpdateNumb = updateNumb;
    }
}
