/*
 * Builds the parameters for a shop search around a centre point within a range, with the device
 * location and optional service flags. The values are fixed at construction, and getGetParams and
 * getPostParams read the same fields to produce either a GET query string or a JSON body. Each
 * service flag is sent as its own parameter rather than as a list.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ShopListRequest extends RequestModel {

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
    // サービスフラグのリスト
    @SerializedName("serviceFlags")
    private List<String> mServiceFlags;

    /**
     * コンストラクター
     */
    public ShopListRequest(final String centreLat, final String centreLon,
                           final String range,
                           final String locationLat, final String locationLon,List<String> serviceFlags) {
        mCentreLat = centreLat;
        mCentreLon = centreLon;
        mRange = range;
        mLocationLat = locationLat;
        mLocationLon = locationLon;
        mServiceFlags = serviceFlags;
    }

    @Override
    public String getGetParams() {
        // Builds the flag suffix first; a null or empty list leaves it empty. For flags ["x", "y"]
        // the suffix is &x=1&y=1, with no quote characters.
        String sFlag = "";
        if(mServiceFlags != null && mServiceFlags.size() > 0) {
            for (String flag : mServiceFlags) {
                sFlag += "&" +flag+"=1";
            }
        }
        // No value here is URL-encoded; each is appended as given, and a null field appears as the
        // text "null". The flag suffix goes last.
        StringBuilder urlParams = new StringBuilder("?centreLat=");
        urlParams.append(mCentreLat);
        urlParams.append("&centreLon=");
        urlParams.append(mCentreLon);
        urlParams.append("&range=");
        urlParams.append(mRange);
        urlParams.append("&locationLat=");
        urlParams.append(mLocationLat);
        urlParams.append("&locationLon=");
        urlParams.append(mLocationLon);
        urlParams.append(sFlag);
        return urlParams.toString();
    }

    @Override
    public String getPostParams() {

        // POSTメソッドのjsonパラメータを生成する
        JsonObject jsonParams = new JsonObject();

        jsonParams.addProperty("centreLat", mCentreLat);
        jsonParams.addProperty("centreLon", mCentreLon);
        jsonParams.addProperty("range", mRange);
        jsonParams.addProperty("locationLat", mLocationLat);
        jsonParams.addProperty("locationLon", mLocationLon);
        // A null or empty flag list adds no properties.
        if(mServiceFlags != null && mServiceFlags.size() > 0) {
            for (String flag : mServiceFlags) {
                // Each flag becomes a top-level property with the number 1, not the string "1". A
                // flag with the same name as an earlier key, such as "range", replaces that key's
                // value.
                jsonParams.addProperty(flag, 1);
            }
        }

        return jsonParams.toString();
    }
}
