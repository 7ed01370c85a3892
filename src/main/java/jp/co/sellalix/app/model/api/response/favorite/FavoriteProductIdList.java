/*
 * Response body for the favorite product ID lookup. Gson fills one list of FavoriteProductId
 * entries from the JSON array "shohn_id_lst".
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * お気に入り商品ID取得openapiレスポンス
 * 
 */
public class FavoriteProductIdList extends APIModelBase {
	
	/**
	 * お気に入り商品情報リスト
	 */
	@Expose
	@SerializedName("shohn_id_lst")
	private ArrayList<FavoriteProductId> mFavoriteProductIdList;

	/**
	 * Returns the list exactly as Gson set it, or null when the response had no "shohn_id_lst"
	 * key.
	 */
	public ArrayList<FavoriteProductId> getFavoriteProductIdList() {
		return mFavoriteProductIdList;
	}

	/**
	 * Replaces the whole list reference with the list passed in; that list is stored, not copied.
	 */
	public void setFavoriteShopList(
			ArrayList<FavoriteProductId> favoriteProductList) {
		this.mFavoriteProductIdList = favoriteProductList;
	}
	
}
