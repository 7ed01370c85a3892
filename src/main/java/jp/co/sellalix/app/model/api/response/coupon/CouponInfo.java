/*
 * Holds the barcode_no string that RegistHoldCouponInfo reads from the coupon_info object of a
 * hold-coupon registration reply.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 保有クーポン情報のクーポン情報クラス.
 */
public class CouponInfo {

    @SerializedName("barcode_no")
    @Expose
    private String mBarcodeNo;

    public String getBarcodeNo() {
        return mBarcodeNo;
    }

    public void setBarcodeNo(String mBarcodeNo) {
        this.mBarcodeNo = mBarcodeNo;
    }
}
