/*
 * One entry of a favorite product lookup: a product ID from "shohn_id" and its registered flag
 * from "fvrt_rgst_or_not", both kept as raw strings.
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * openapi商品情報
 * 
 */
public class FavoriteProductInfo {
	/**
	 * お気に入り商品登録フラグ
	 */
	@Expose
	@SerializedName("fvrt_rgst_or_not")
	private String mFavoriteProductRegisted;
	/**
	 * 商品ID
	 */
	@Expose
	@SerializedName("shohn_id")
	private String mProductId;
	
	/**
	 * Returns the server's flag unchanged; nothing here parses it, and it is null if the key was
	 * absent.
	 */
	public String getFavoriteProductRegisted() {
		return mFavoriteProductRegisted;
	}
	public String getProductId() {
		return mProductId;
	}

}
