/*
 * One favorite shop entry, with its ID from "shop_id" and its name from "tnpo_nm". It has no
 * setters, so only Gson fills it.
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * openapi店舗情報
 * 
 */
public class FavoriteShopInfo {
	/**
	 * 店舗ID
	 */
	@Expose
	@SerializedName("shop_id")
	private String mShopId;
	/**
	 * 店舗名
	 */
	@Expose
	@SerializedName("tnpo_nm")
	private String mShopName;
	
	
	/**
	 * 店舗IDを取得します。
	 * 
	 * @return
	 * 店舗ID
	 */
	public String getShopId() {
		// Returns null if the response entry had no "shop_id" key.
		return mShopId;
	}
	
	/**
	 * 店舗名を取得します。
	 * 
	 * @return
	 * 店舗名
	 */
	public String getShopName() {
		return mShopName;
	}
	

}
