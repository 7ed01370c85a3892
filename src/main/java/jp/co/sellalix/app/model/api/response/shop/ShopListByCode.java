/*
 * Gson model for the shop-by-code body, holding a result of type ItemListByGenreResult and a
 * result code; it extends APIModelBase without getters.
 */
package jp.co.sellalix.app.model.api.response.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;
import jp.co.sellalix.app.model.api.response.product.ItemListByGenreResult;

public class ShopListByCode extends APIModelBase {

    @Expose
    @SerializedName("result")
	private ItemListByGenreResult mResult;

    @Expose
    @SerializedName("resultCode")
	private String mResultCode;

}
