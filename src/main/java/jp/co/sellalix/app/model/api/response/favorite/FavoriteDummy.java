/*
 * Gson response model for the favorite register and delete calls, whose only payload is one string
 * read from the JSON key "dummy".
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * お気に入り店舗・商品登録/削除の結果openapiのdummyデータ
 * 
 * お気に入り店舗・商品登録
 * お気に入り商品削除
 * 
 */

public class FavoriteDummy extends APIModelBase {
	@Expose
	@SerializedName("dummy")
	private String mDummy;
	
	public String getDummy() {
		return mDummy;
	}
	public void setDummy(String dummy) {
		this.mDummy = dummy;
	}
	
}
