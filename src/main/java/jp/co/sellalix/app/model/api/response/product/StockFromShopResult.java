/*
 * Body of the per-shop stock reply, holding only the Stock list and no distance or range values.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockFromShopResult {

    @Expose
    @SerializedName("stocks")
	private List<Stock> mStocks;

	public List<Stock> getStocks() {
		return mStocks;
	}

}
