/*
 * Holds the Shop list read from the "shops" key; its getter is named getItems but returns those
 * shops.
 */
package jp.co.sellalix.app.model.api.response.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopListByCodeResult {

    @Expose
    @SerializedName("shops")
	private List<Shop> mShops;

	public List<Shop> getItems() {
		return mShops;
	}

}
