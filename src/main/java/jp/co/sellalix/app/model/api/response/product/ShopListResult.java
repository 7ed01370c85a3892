/*
 * Body of a shop list reply: the Shop entries plus the nearest distance and the range, both kept
 * as the strings received.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopListResult {

    @Expose
    @SerializedName("nearestDistance")
	private String mNearestDistance;

    @Expose
    @SerializedName("range")
	private String mRange;

    @Expose
    @SerializedName("shops")
	private List<Shop> mShops;

	public String getNearestDistance() {
		return mNearestDistance;
	}

	public List<Shop> getShops() {
		return mShops;
	}

}
