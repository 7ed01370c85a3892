/*
 * Builds the parameters for a keyword shop search in two forms: a GET query string and a JSON body
 * for POST. The constructor stores every value as given, and getGetParams and getPostParams read
 * the same fields, so both forms carry the same keyword, device location, paging values and flags.
 * Each entry in the service flag list is sent as its own parameter set to one, not as a list.
 */
package jp.co.sellalix.app.model.api.request.product;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ShopListByKeywordRequest extends RequestModel {

    // 検索ワード
    @SerializedName("keyword")
    private String mKeyword;
    // 店舗住所フラグ
    @SerializedName("shopAddrFlg")
    private String mShopAddrFlg;
    // 端末の緯度
    @SerializedName("locationLat")
    private String mLocationLat;
    // 端末の経度
    @SerializedName("locationLon")
    private String mLocationLon;
    // 在庫検索フラグ
    @SerializedName("stockSearchFlg")
    private String mStockSearchFlg;
    // 現在ページ
    @SerializedName("offset")
    private String mOffset;
    // 取る店舗件数
    @SerializedName("limit")
    private String mLimit;
    // サービスフラグのリスト
    @SerializedName("serviceFlags")
    private List<String> mServiceFlags;

    /**
     * コンストラクター
     */
    public ShopListByKeywordRequest(final String keyword, final String shopAddrFlg,
                                    final String locationLat, final String locationLon,
                                    final String stockSearchFlg,
                                    final String offset, final String limit, List<String> serviceFlags) {
        mKeyword = keyword;
        mLocationLat = locationLat;
        mLocationLon = locationLon;
        mShopAddrFlg = shopAddrFlg;
        mStockSearchFlg = stockSearchFlg;
        mOffset = offset;
        mLimit = limit;
        mServiceFlags = serviceFlags;
    }

    @Override
    public String getGetParams() {
        // Collects the service flag parameters first; a null or empty list leaves this empty, so
        // no flag parameters are appended. For flags ["a", "b"] the result is &a="1"&b="1", with
        // the double quote characters written into each value.
        String sFlag = "";
        if(mServiceFlags != null && mServiceFlags.size() > 0) {
            for (String flag : mServiceFlags) {
                sFlag += "&" +flag+"=\"1\"";
            }
        }
        StringBuilder urlParams = new StringBuilder("?keyword=");
        // Only the keyword goes through Uri.encode; every other value below is appended unencoded,
        // and a null value appears as the text "null".
        urlParams.append(Uri.encode(mKeyword));
        urlParams.append("&shopAddrFlg=");
        urlParams.append(mShopAddrFlg);
        urlParams.append("&locationLat=");
        urlParams.append(mLocationLat);
        urlParams.append("&locationLon=");
        urlParams.append(mLocationLon);
        urlParams.append("&stockSearchFlg=");
        urlParams.append(mStockSearchFlg);
        urlParams.append("&offset=");
        urlParams.append(mOffset);
        urlParams.append("&limit=");
        urlParams.append(mLimit);
        // Flag parameters always come after limit, at the end of the query string.
        urlParams.append(sFlag);
        return urlParams.toString();
    }

    @Override
    public String getPostParams() {

        // POSTメソッドのjsonパラメータを生成する
        JsonObject jsonParams = new JsonObject();

        jsonParams.addProperty("keyword", mKeyword);
        jsonParams.addProperty("shopAddrFlg", mShopAddrFlg);
        jsonParams.addProperty("locationLat", mLocationLat);
        jsonParams.addProperty("locationLon", mLocationLon);
        jsonParams.addProperty("stockSearchFlg", mStockSearchFlg);
        jsonParams.addProperty("offset", mOffset);
        jsonParams.addProperty("limit", mLimit);
        // A null or empty flag list adds no properties.
        if(mServiceFlags != null && mServiceFlags.size() > 0) {
            for (String flag : mServiceFlags) {
                // Each flag becomes a top-level property with the string value "1". JsonObject
                // replaces an existing key, so a flag named like a field above, such as "limit",
                // would overwrite that field's value.
                jsonParams.addProperty(flag, "1");
            }
        }

        return jsonParams.toString();
    }
}
