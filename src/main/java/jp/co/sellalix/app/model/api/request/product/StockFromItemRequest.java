/*
 * Carries the values for a stock lookup of one item around a centre point: the genre code, the
 * item code, the search range and the device location. Only getGetParams is overridden here, so
 * this class builds no POST body of its own; the query string is assembled from the fields set in
 * the constructor.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class StockFromItemRequest extends RequestModel {

    // 種別コード
    @SerializedName("apiGenreCode")
    private String mApiGenreCode;
    // 商品コード
    @SerializedName("itemCode")
    private String mItemCode;
    // 検索中心点の緯度
    @SerializedName("centreLat")
    private String mCentreLat;
    // 検索中心点の経度
    @SerializedName("centreLon")
    private String mCentreLon;
    // 検索範囲
    @SerializedName("range")
    private String mRange;
    // 端末の緯度
    @SerializedName("locationLat")
    private String mLocationLat;
    // 端末の経度
    @SerializedName("locationLon")
    private String mLocationLon;

    /**
     * コンストラクター
     */
    public StockFromItemRequest(final String apiGenreCode, final String itemCode,
                                final String centreLat, final String centreLon,
                                final String range,
                                final String locationLat, final String locationLon) {
        mApiGenreCode = apiGenreCode;
        mItemCode = itemCode;
        mCentreLat = centreLat;
        mCentreLon = centreLon;
        mRange = range;
        mLocationLat = locationLat;
        mLocationLon = locationLon;
    }

    @Override
    public String getGetParams() {
        // Parameters are written in a fixed order with no URL encoding; a null field appears as
        // the text "null". For apiGenreCode "01" and itemCode "123" the string starts with
        // ?apiGenreCode=01&itemCode=123 and continues with centreLat, centreLon, range,
        // locationLat and locationLon.
        StringBuilder urlParams = new StringBuilder("?apiGenreCode=");
        urlParams.append(mApiGenreCode);
        urlParams.append("&itemCode=");
        urlParams.append(mItemCode);
        urlParams.append("&centreLat=");
        urlParams.append(mCentreLat);
        urlParams.append("&centreLon=");
        urlParams.append(mCentreLon);
        urlParams.append("&range=");
        urlParams.append(mRange);
        urlParams.append("&locationLat=");
        urlParams.append(mLocationLat);
        urlParams.append("&locationLon=");
        urlParams.append(mLocationLon);
        return urlParams.toString();
    }
}
