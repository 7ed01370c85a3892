/*
 * Carries the coupon_list array of a hold-coupon deletion reply as DeleteCouponInfo entries and
 * serves as the payload of DeleteHoldCouponResponse. getCouponList returns the stored list itself,
 * so changes made through it alter this object, and it is null when the key is absent.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * 保有クーポン削除情報クラス
 */
class DeleteHoldCouponInfo extends APIModelBase {

    /**
     * 保有クーポン情報リスト.
     */
    @SerializedName("coupon_list")
    @Expose
    private ArrayList<DeleteCouponInfo> mDeleteCouponList;


    public ArrayList<DeleteCouponInfo> getCouponList() {
        return mDeleteCouponList;
    }

    public void setCouponList(ArrayList<DeleteCouponInfo> mDeleteCouponList) {
        this.mDeleteCouponList = mDeleteCouponList;
    }
}
