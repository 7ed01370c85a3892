/*
 * Models an item-list reply for coupons. On top of what ResponseModel<CouponItemList> declares, it
 * maps baseDate, resultCode, a result object holding the item list, and an errors array. Callers
 * reach the items through getResult().getItems(), and either step can return null when its key is
 * missing from the JSON.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class CouponItemListResponse extends ResponseModel<CouponItemList> {

    @SerializedName("baseDate")
    @Expose
    private String mBaseDate;
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;
    @SerializedName("result")
    @Expose
    private CouponItemListResult mResult;
    /**
     * Fully qualified so that the name does not resolve to java.lang.Error, which every file
     * imports implicitly.
     */
    @SerializedName("errors")
    @Expose
    private jp.co.sellalix.app.model.api.response.product.Error[] mErrors;

    public jp.co.sellalix.app.model.api.response.product.Error[] getErrors() {
        return mErrors;
    }

    public CouponItemListResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public void setResult(CouponItemListResult result) {
        this.mResult = result;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }
}
