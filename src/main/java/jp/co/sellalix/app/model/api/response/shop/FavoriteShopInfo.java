/*
 * Gson model for the favourite-shop body, holding the FavoriteShop list from "fvrt_shop_lst",
 * which is null when that key is absent.
 */
package jp.co.sellalix.app.model.api.response.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.APIModelBase;

public class FavoriteShopInfo extends APIModelBase {

    @Expose
    @SerializedName("fvrt_shop_lst")
	private List<FavoriteShop> mShopInfoList;

	public List<FavoriteShop> getShopInfoList() {
		return mShopInfoList;
	}

}
