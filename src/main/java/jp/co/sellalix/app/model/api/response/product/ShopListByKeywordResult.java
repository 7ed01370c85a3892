/*
 * Holds the Shop list that Gson reads from the "ShopListResult" key of a keyword search body; the
 * class declares no getters.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopListByKeywordResult {

    @Expose
    @SerializedName("ShopListResult")
    private List<Shop> shops;

}
