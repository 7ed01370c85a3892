/*
 * Holds the reply to registering a held coupon: an upd_numb integer and a nested CouponInfo
 * carrying the barcode number. RegistHoldCouponResponse uses it as its payload.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * 保有クーポン情報クラス
 */
public class RegistHoldCouponInfo extends APIModelBase {

    @SerializedName("upd_numb")
    @Expose
    private int mUpdNumb;
    @SerializedName("coupon_info")
    @Expose
    private CouponInfo mCouponInfo;


    /**
     * Returns null when coupon_info is missing, so check it before calling
     * getCouponInfo().getBarcodeNo().
     */
    public CouponInfo getCouponInfo() {
        return mCouponInfo;
    }

    public int getUpdNumb() {
        return mUpdNumb;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.mCouponInfo = couponInfo;
    }

    public void setUpdNumb(int updNumb) {
        this.mUpdNumb = updNumb;
    }
}
