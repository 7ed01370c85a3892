/*
 * Carries a coupon ID and an area code, which Gson serializes directly under the camelCase keys
 * "couponId" and "areaCode", with no wrapper object. getGetParams renders the same two values as a
 * query string.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 詳細画面用クーポンアイテムリストリクエストデータ
 */

public class CouponItemListRequest extends RequestModel {
    // クーポンID
    @SerializedName("couponId")
    private String mCouponId;

    // エリア区分
    @SerializedName("areaCode")
    private String mAreaCode;

    public CouponItemListRequest(String couponId, String areaCode) {
        mCouponId = couponId;
        mAreaCode = areaCode;
    }

    @Override
    public String getGetParams() {
        // e.g. couponId "c1" and areaCode "13" give "?couponId=c1&areaCode=13"; a null value
        // appears as "null".
        return "?couponId=" + mCouponId
                + "&areaCode=" + mAreaCode;
    }
}
