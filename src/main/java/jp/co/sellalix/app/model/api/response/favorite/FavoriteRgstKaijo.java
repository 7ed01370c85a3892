/*
 * Response body for product favorite register and unregister. Gson fills a private nested Shop
 * object from "fvrt_shohn_rgst_kaijo_OVO", and the outer getters read through it. When that nested
 * object is absent, each getter returns "" instead of throwing.
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * 商品お気に入り登録/お気に入り解除の結果openapiのレスポンスモデル
 * 
 * 商品お気に入り登録
 * お気に入り登録解除
 * 
 */

public class FavoriteRgstKaijo extends APIModelBase {
	@SerializedName("fvrt_shohn_rgst_kaijo_OVO")
	private Shop mShop;
	
	public String getId() {
		// An empty string covers only a missing nested object; if the object is present but lacks
		// "shohn_id", the result is still null.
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
	 * Maps the product ID ("shohn_id"), name ("shohn_nm") and register/unregister flag
	 * ("rgst_kaijo_flg") inside the nested JSON object.
	 */
	private class Shop {
		@SerializedName("shohn_id")
		private String mId;
		@SerializedName("shohn_nm")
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
