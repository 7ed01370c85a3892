/*
 * Holds the single Shop found under the "shop" key; getShop returns null when that key is absent.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopInfoDetailResult {
    @SerializedName("shop")
    @Expose
    private Shop mShop;

    public Shop getShop() {
        return mShop;
    }
}
