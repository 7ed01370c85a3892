/*
 * Shop entry read by Gson: its ID, name and status plus three display flags, all kept as raw
 * strings. Only the name can be changed after parsing.
 */
package jp.co.sellalix.app.model.api.response.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Shop {

    /**
     * Unlike the new-item flag on Stock, these flags come back as raw strings, so callers must
     * compare the values themselves.
     */
    @Expose
    @SerializedName("favoriteShopNoDispFlg")
	private String mFavoriteShopNoDispFlg;

    @Expose
    @SerializedName("sejDispFlg")
	private String mSejDispFlg;

    @Expose
    @SerializedName("shopId")
	private String mShopId;

    @Expose
    @SerializedName("shopName")
	private String mShopName;

    @Expose
    @SerializedName("shopStatus")
	private String mShopStatus;

    @Expose
    @SerializedName("stockNoDispFlg")
	private String mStockNoDispFlg;

	public String getFavoriteShopNoDispFlg() {
		return mFavoriteShopNoDispFlg;
	}

	public String getSejDispFlg() {
		return mSejDispFlg;
	}

	public String getShopId() {
		return mShopId;
	}

	public String getShopName() {
		return mShopName;
	}

	public String getShopStatus() {
		return mShopStatus;
	}

	public String getStockNoDispFlg() {
		return mStockNoDispFlg;
	}

	public void setShopName(String mShopName) {
		this.mShopName = mShopName;
	}

}
