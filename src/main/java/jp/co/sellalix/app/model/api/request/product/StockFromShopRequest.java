/*
 * Carries a shop ID, a genre code, a list of item codes and the device location, and builds them
 * into the GET query string for a stock lookup at one shop. The item codes are sent as one
 * comma-separated parameter, not as repeated parameters.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class StockFromShopRequest extends RequestModel {

    // 店舗ID
    @SerializedName("shopId")
    private String mShopId;
    // 種別コード
    @SerializedName("apiGenreCode")
    private String mApiGenreCode;
    // 商品コードのリスト
    @SerializedName("itemCodeList")
    private List<String> mItemCodeList;
    // 端末の緯度
    @SerializedName("locationLat")
    private String mLocationLat;
    // 端末の経度
    @SerializedName("locationLon")
    private String mLocationLon;

    /**
     * コンストラクター
     */
    public StockFromShopRequest(final String shopId, final String apiGenreCode,
                                final List<String> list,
                                final String locationLat, final String locationLon) {
        mShopId = shopId;
        mApiGenreCode = apiGenreCode;
        // The list is kept by reference, so changes the caller makes to it later also change the
        // query string.
        mItemCodeList = list;
        mLocationLat = locationLat;
        mLocationLon = locationLon;
    }

    @Override
    public String getGetParams() {
        StringBuilder urlParams = new StringBuilder("?shopId=");
        urlParams.append(mShopId);
        urlParams.append("&apiGenreCode=");
        urlParams.append(mApiGenreCode);
        urlParams.append("&itemCodeList=");
        // Joins the codes with commas, so ["A", "B"] gives itemCodeList=A,B and an empty list
        // gives an empty value. A null list makes TextUtils.join throw a NullPointerException,
        // since the constructor does not check it.
        urlParams.append(TextUtils.join(",", mItemCodeList));
        urlParams.append("&locationLat=");
        urlParams.append(mLocationLat);
        urlParams.append("&locationLon=");
        urlParams.append(mLocationLon);
        return urlParams.toString();
    }
}
