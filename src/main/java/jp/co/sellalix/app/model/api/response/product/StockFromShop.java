/*
 * Gson model for the per-shop stock reply, pairing a StockFromShopResult body with its result
 * code; it extends APIModelBase without getters.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * 取扱い中の商品のデータ、特別在庫数
 * を含む、一般在庫数が増減した商品の一覧
 *
 */
public class StockFromShop extends APIModelBase {

    @Expose
    @SerializedName("result")
	private StockFromShopResult mResult;

    @Expose
    @SerializedName("resultCode")
	private String mResultCode;

}
