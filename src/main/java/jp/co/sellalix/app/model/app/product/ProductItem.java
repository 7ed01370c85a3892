/*
 * Holds one product for a detail page, mostly as strings passed in from elsewhere. Two flags are
 * read in different ways: the button flag is a string that counts as on only when it is "1", while
 * the area-on-sale flag is not a constructor argument at all. It starts as "1" and changes only
 * through its setter.
 */
package jp.co.sellalix.app.model.app.product;

/**
 * Product フラグメント
 * 商品詳細 ページャーアイテム
 */
public class ProductItem {
    private String mCode;
    private String mName;
    private String mPrice;
    private String mPictureUrl;
    private String mGenre;
    /**
     * Raw flag string; getBtnDispFlg returns it unchanged, and isBtnDispFlg turns it into a
     * boolean.
     */
    private String mBtnDispFlg;
    private boolean mNewItemFlg;
    private String mReleaseDate;
    private boolean mFavoriteFlg;
    /**
     * Starts as "1" for each new item because the constructor never sets it; only setAreaOnSaleFlg
     * can change it.
     */
    private String mAreaOnSaleFlg = "1";

    public ProductItem(String code, String name, String price, String pictureUrl,
                       String genre, String btnDispFlg, boolean newItemFlg, String releaseDate,
                       boolean favoriteFlg) {
        mCode = code;
        mName = name;
        mPrice = price;
        mPictureUrl = pictureUrl;
        mGenre = genre;
        mBtnDispFlg = btnDispFlg;
        mNewItemFlg = newItemFlg;
        mReleaseDate = releaseDate;
        mFavoriteFlg = favoriteFlg;
    }

    public String getAreaOnSaleFlg() {
        return mAreaOnSaleFlg;
    }

    public String getBtnDispFlg() {
        return mBtnDispFlg;
    }

    public String getCode() {
        return mCode;
    }

    public boolean getFavoriteFlg() {
        return mFavoriteFlg;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getName() {
        return mName;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    /**
     * Returns true only for the exact string "1"; null, "0", " 1" or any other value give false.
     */
    public boolean isBtnDispFlg() {
        return mBtnDispFlg != null && "1".equals(mBtnDispFlg);
    }

    public boolean isNewItemFlg() {
        return mNewItemFlg;
    }

    public void setAreaOnSaleFlg(String areaOnSale) {
        mAreaOnSaleFlg = areaOnSale;
    }

    public void setBtnDispFlg(String btnDispFlg) {
        this.mBtnDispFlg = btnDispFlg;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setFavoriteFlg(boolean favoriteFlg) {
        this.mFavoriteFlg = favoriteFlg;
    }

    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNewItemFlg(boolean newItemFlg) {
        this.mNewItemFlg = newItemFlg;
    }

    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public void setReleaseDate(String releaseDate) {
        this.mReleaseDate = releaseDate;
    }

    @Override
    public String toString() {
        // Joins code, name, price and picture URL with colons; a null field prints as "null", so
        // code "A1", name "Tea", price "100" and no URL give "A1:Tea:100:null".
        return mCode +
                ":" +
                mName +
                ":" +
                mPrice +
                ":" +
                mPictureUrl;
    }
}
