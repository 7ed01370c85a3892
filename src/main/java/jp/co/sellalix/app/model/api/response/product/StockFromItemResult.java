/*
 * Body of the per-item stock reply: the Stock entries with the nearest distance and range, both
 * kept as raw strings.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockFromItemResult {

    @Expose
    @SerializedName("nearestDistance")
	private String mNearestDistance;

    @Expose
    @SerializedName("range")
	private String mRange;

    /**
     * Null when the reply has no "stocks" key, because Gson does not supply an empty list.
     */
    @Expose
    @SerializedName("stocks")
	private List<Stock> mStocks;

	public String getNearestDistance() {
		return mNearestDistance;
	}

	public String getRange() {
		return mRange;
	}

	public List<Stock> getStocks() {
		return mStocks;
	}

}
