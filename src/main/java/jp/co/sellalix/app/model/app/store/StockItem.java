/*
 * Holds stock for one product at one shop, with the shop's position, its distance, two stock
 * counts and an update time, all passed to the constructor. Position and distance are kept as
 * strings, and the counts are Integer objects, so either count may be null. The update time is cut
 * down by its getter.
 */
package jp.co.sellalix.app.model.app.store;

/**
 * 商品在庫
 */
public class StockItem {

    private String mCode;
    private String mShopId;
    private String mShopName;
    private String mLat;
    private String mLon;
    private String mDistance;

    private boolean mNewIconFlg;

    /**
     * Boxed, so a count may be null when it is absent; callers that unbox it must check for null
     * first.
     */
    private Integer mStockCnt;
    private Integer mEcalStockCnt;

    private String mStockUpdDate;

    public StockItem(String code, String shopId, String shopName, String lat, String lon,
                     String distance, boolean newIconFlg, Integer stockCnt, Integer ecalStockCnt, String stockUpdDate) {
        mCode = code;
        mShopId = shopId;
        mShopName = shopName;
        mLat = lat;
        mLon = lon;
        mDistance = distance;
        mNewIconFlg = newIconFlg;
        mStockCnt = stockCnt;
        mEcalStockCnt = ecalStockCnt;
        mStockUpdDate = stockUpdDate;
    }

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
        // Returns only the first 16 characters, so if the string is laid out as yyyy/MM/dd
        // HH:mm:ss the seconds are dropped; a null value or one shorter than 16 characters makes
        // substring throw.
        return mStockUpdDate.substring(0, 16);
    }

    /**
     * Autoboxes the primitive field, so the returned Boolean is never null.
     */
    public Boolean isNewIconFlg() {
        return mNewIconFlg;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    public void setEcalStockCnt(Integer ecalStockCnt) {
        mEcalStockCnt = ecalStockCnt;
    }

    public void setLat(String lat) {
        mLat = lat;
    }

    public void setLon(String lon) {
        mLon = lon;
    }

    public void setNewIconFlg(boolean newIconFlg) {
        mNewIconFlg = newIconFlg;
    }

    public void setShopId(String shopId) {
        mShopId = shopId;
    }

    public void setShopName(String shopName) {
        mShopName = shopName;
    }

    public void setStockCnt(Integer stockCnt) {
        mStockCnt = stockCnt;
    }

    public void setStockUpdDate(String stockUpdDate) {
        mStockUpdDate = stockUpdDate;
    }
}
