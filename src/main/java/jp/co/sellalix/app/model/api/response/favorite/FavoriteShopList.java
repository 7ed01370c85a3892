/*
 * Response body for the favorite shop list. Gson fills one list of FavoriteShopInfo entries from
 * the JSON array "fvrt_shop_lst".
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * お気に入り店舗情報
 * 
 * お気に入り店舗一覧取得openapiレスポンス
 * 
 * 
 */
public class FavoriteShopList extends APIModelBase {
	
	/**
	 * お気に入り店舗情報リスト
	 */
	@Expose
	@SerializedName("fvrt_shop_lst")
	private ArrayList<FavoriteShopInfo> mFavoriteShopList;

	/**
	 * Returns the list exactly as Gson set it, or null when the response had no "fvrt_shop_lst"
	 * key.
	 */
	public ArrayList<FavoriteShopInfo> getFavoriteShopList() {
		return mFavoriteShopList;
	}

	/**
	 * Stores the caller's list reference directly, without copying it.
	 */
	public void setFavoriteShopList(ArrayList<FavoriteShopInfo> favoriteShopList) {
		this.mFavoriteShopList = favoriteShopList;
	}
	
}
