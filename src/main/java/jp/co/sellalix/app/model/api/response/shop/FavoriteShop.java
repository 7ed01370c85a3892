/*
 * One favourite shop as Gson maps it: an ID from "shop_id" and a name from "tnpo_nm".
 */
package jp.co.sellalix.app.model.api.response.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FavoriteShop {

    @Expose
    @SerializedName("shop_id")
	private String mShopId;

    @Expose
    @SerializedName("tnpo_nm")
	private String mShopNm;

	public String getShopId() {
		return mShopId;
	}

	public String getShopNm() {
		return mShopNm;
	}

}
