/*
 * Response body for shop favorite register and unregister. Gson fills a private nested Shop object
 * from "fvrt_shop_info_rgst_kaijo_OVO", and the outer getters read through it. When that object is
 * missing, each getter returns "".
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * 店舗情報更新の結果openapiのresponseモデル
 * 
 * お気に入り登録
 * お気に入り登録解除
 * 
 */

public class FavoriteShopUpdate extends APIModelBase {
	@SerializedName("fvrt_shop_info_rgst_kaijo_OVO")
	private Shop mShop;
	
	public String getId() {
		// Returns "" only for a missing nested object; a present object without "tnpo_id" still
		// yields null.
		if (mShop == null) return "";
		return mShop.getId();
	}
	
	public String getName() {
		if (mShop == null) return "";
		return mShop.getName();
	}
	
	public String getRgstKaijoFlg() {
		if (mShop == null) return "";
		return mShop.getRgstKaijoFlg();
	}
	
	/**
	 * Here the shop ID key is "tnpo_id", whereas FavoriteShopInfo reads "shop_id"; the name and
	 * flag keys are mapped alongside it.
	 */
	private class Shop {
		@SerializedName("tnpo_id")
		private String mId;
		@SerializedName("tnpo_nm")
		private String mName;
		@SerializedName("rgst_kaijo_flg")
		private String mRgstKaijoFlg;

		public String getId() {
			return mId;
		}
		public String getName() {
			return mName;
		}
		public String getRgstKaijoFlg() {
			return mRgstKaijoFlg;
		}
	
	}
}
