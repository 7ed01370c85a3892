/*
 * Holds one product ID, mapped to the JSON key "shohn_id". Gson can fill it from a response, or
 * the constructor can build it directly from an ID string.
 */
package jp.co.sellalix.app.model.api.response.favorite;

import com.google.gson.annotations.SerializedName;

/**
 * openapi商品ID情報
 * 
 */
public class FavoriteProductId {
	/**
	 * 商品ID
	 */
	@SerializedName("shohn_id")
	private String mProductId;
	
	/**
	 * コンストラクタ
	 * 
	 * @param productId
	 * 		商品ID
	 */
	public FavoriteProductId(String productId) {
		super();
		// The given string is stored as is; a null ID stays null.
		mProductId = productId;
	}
	public String getProductId() {
		return mProductId;
	}
	public void setProductId(String productID) {
		this.mProductId = productID;
	}
}
