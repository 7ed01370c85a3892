/*
 * Gson model for the per-item stock reply, pairing a StockFromItemResult body with its result
 * code; it extends APIModelBase and adds no getters.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * 商品コードが一致する商品を
 * 取扱い在庫店のデータ、一般在庫数
 * を含む、一般在庫数が増減した店舗の一覧
 *
 */
public class StockFromItem extends APIModelBase {

    @Expose
    @SerializedName("result")
	private StockFromItemResult mResult;

    @Expose
    @SerializedName("resultCode")
	private String mResultCode;

}
