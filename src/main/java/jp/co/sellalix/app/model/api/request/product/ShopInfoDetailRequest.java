/*
 * Carries one shop ID, serialized as shopId, and renders it as the single query parameter, for
 * example ?shopId=123.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ShopInfoDetailRequest extends RequestModel{
    @SerializedName("shopId")
    private String mShopId;

    /**
     * コンストラクタ
     */
    public ShopInfoDetailRequest(String shopId){
        mShopId = shopId;
    }

    @Override
    public String getGetParams() {
        return "?shopId="+mShopId;
    }
}
