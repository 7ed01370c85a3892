/*
 * One shop's stock entry for a product as Gson maps it. It holds the shop's code, ID and name,
 * latitude, longitude and distance as strings, two Integer counts and an update date string. It
 * also holds a new-item flag that its getter turns into a boolean.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stock {

    @Expose
    @SerializedName("code")
    private String mCode;

    @Expose
    @SerializedName("distance")
    private String mDistance;

    /**
     * Both counts are Integer rather than int, so an absent count stays null and callers that
     * unbox it must allow for that.
     */
    @Expose
    @SerializedName("ecalStockCnt")
    private Integer mEcalStockCnt;

    @Expose
    @SerializedName("lat")
    private String mLat;

    @Expose
    @SerializedName("lon")
    private String mLon;

    @Expose
    @SerializedName("newIconFlg")
    private String mNewIconFlg;

    @Expose
    @SerializedName("shopId")
    private String mShopId;

    @Expose
    @SerializedName("shopName")
    private String mShopName;

    @Expose
    @SerializedName("stockCnt")
    private Integer mStockCnt;

    @Expose
    @SerializedName("stockUpdDate")
    private String mStockUpdDate;

	public String getCode() {
		return mCode;
	}

	public String getDistance() {
		return mDistance;
	}

	public Integer getEcalStockCnt() {
		return mEcalStockCnt;
	}

	public String getLat() {
		return mLat;
	}

	public String getLon() {
		return mLon;
	}

    /**
     * サーバー側で "0":新商品ではない "1":新商品 が返ってくるので、true / false に変換する
     */
	public boolean getNewIconFlg() {
        // Testing from the literal side means a null or missing flag gives false instead of
        // throwing, and any value other than "1", such as "true", also gives false.
        if ("1".equals(mNewIconFlg)) {
            return true;
        } else {
            return false;
        }
    }

	public String getShopId() {
		return mShopId;
	}

	public String getShopName() {
		return mShopName;
	}

	public Integer getStockCnt() {
		return mStockCnt;
	}

	public String getStockUpdDate() {
		return mStockUpdDate;
	}

}
