/*
 * Serves as the type argument of CouponItemListResponse and maps a resultCode string from the JSON
 * payload.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class CouponItemList extends APIModelBase {

    @SerializedName("resultCode")
    @Expose
    private String mResultCode;

}
