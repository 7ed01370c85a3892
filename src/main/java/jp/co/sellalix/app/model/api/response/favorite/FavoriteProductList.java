/*
 * Response body for the favorite-registered lookup. Gson fills one list of FavoriteProductInfo
 * entries from the JSON array "fvrt_shohn_lst".
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * お気に入り商品登録有無取得openapiレスポンス
 * 
 */
public class FavoriteProductList extends APIModelBase {
	
	/**
	 * お気に入り商品情報リスト
	 */
	@Expose
	@SerializedName("fvrt_shohn_lst")
	private ArrayList<FavoriteProductInfo> mFavoriteProductList;

	/**
	 * Returns the list exactly as Gson set it, or null when the response had no "fvrt_shohn_lst"
	 * key.
	 */
	public ArrayList<FavoriteProductInfo> getFavoriteProductList() {
		return mFavoriteProductList;
	}

	/**
	 * Stores the caller's list reference directly; later changes to that list show through this
	 * getter.
	 */
	public void setFavoriteProductList(
			ArrayList<FavoriteProductInfo> favoriteProductList) {
		this.mFavoriteProductList = favoriteProductList;
	}
	
}
