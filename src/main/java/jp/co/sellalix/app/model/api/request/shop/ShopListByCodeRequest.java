/*
 * Carries a list of shop IDs and writes it into a GET query string as one parameter.
 */
package jp.co.sellalix.app.model.api.request.shop;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ShopListByCodeRequest extends RequestModel {

    // 店舗IDのリスト
    @SerializedName("shopIdList")
    private List<String> mShopIdList;

    /**
     * コンストラクター
     */
    public ShopListByCodeRequest(List<String> shopIdlist) {
        mShopIdList = shopIdlist;
    }

    @Override
    public String getGetParams() {
        StringBuilder urlParams = new StringBuilder("?shopIdList=");
        // Appends the list's toString, so for a standard list such as ArrayList, ["1", "2"] gives
        // ?shopIdList=[1, 2], brackets and spaces included, with no URL encoding. A null list
        // gives "null".
        urlParams.append(mShopIdList);
        return urlParams.toString();
    }

}
