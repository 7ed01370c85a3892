/*
 * Wraps the held-coupon list read from coupon_top_lst_lst as CouponDispInfo entries, and
 * GetHoldCouponListResponse uses it as its payload.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

public class HoldCouponInfo extends APIModelBase {

    @SerializedName("coupon_top_lst_lst")
    @Expose
    private ArrayList<CouponDispInfo> mCouponTopLstLst;

    /**
     * Returns the stored list itself, or null when the key is absent. Because CouponDispInfo
     * equality uses coupon ids, contains and remove on this list match entries by id.
     */
    public ArrayList<CouponDispInfo> getCouponTopLstLst() {
        return mCouponTopLstLst;
    }

    public void setCouponTopLstLst(ArrayList<CouponDispInfo> couponTopLstLst) {
        this.mCouponTopLstLst = couponTopLstLst;
    }

}
