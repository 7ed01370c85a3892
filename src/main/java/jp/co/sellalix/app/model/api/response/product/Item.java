/*
 * Represents one product as returned by the item APIs, with Gson filling each field from the
 * matching JSON key. Most getters return fields as received, but some derive display values:
 * getMainPictureUrl picks the picture whose purpose is "04", getPrice builds a yen label from the
 * Price object according to its tax type, and getSalesAreas turns null into an empty string. The
 * private convert helper formats the decimal tax-included amount for getPrice.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public class Item {

    @Expose
    @SerializedName("areaOnSaleFlg")
    private String mAreaOnSaleFlg;
    @Expose
    @SerializedName("btnDispFlg")
    private String mBtnDispFlg;
    @Expose
    @SerializedName("code")
    private String mCode;
    @Expose
    @SerializedName("description")
    private String mDescription;
    @Expose
    @SerializedName("genre")
    private String mGenre;

    /**
     * A primitive, so a missing isSevenPremium key leaves it false rather than null.
     */
    @Expose
    @SerializedName("isSevenPremium")
    private boolean mIsSevenPremium;

    @Expose
    @SerializedName("material")
    private Material mMaterial;
    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("newItemFlg")
    private String mNewItemFlg;
    @Expose
    @SerializedName("pictures")
    private Picture[] mPictures;
    @Expose
    @SerializedName("price")
    private Price mPrice;
    @Expose
    @SerializedName("releaseDate")
    private String mReleaseDate;
    @Expose
    @SerializedName("salesAreas")
    private String mSalesAreas;

    public String getAreaOnSaleFlg() {
        return mAreaOnSaleFlg;
    }

    public String getBtnDispFlg() {
        return mBtnDispFlg;
    }

    public String getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getGenre() {
        return mGenre;
    }

    public boolean getIsSevenPremium() {
        return mIsSevenPremium;
    }

    /**
     * Returns the URL of the first picture whose purpose equals "04", skipping null entries and
     * null purposes; a null or empty array, or no match, gives null.
     */
    public String getMainPictureUrl() {
        if (mPictures != null && mPictures.length > 0) {
            for (Picture picture : mPictures) {
                if (picture != null && picture.getPurpose() != null && "04".equals(picture.getPurpose())) {
                    return picture.getUrl();
                }
            }
        }
        return null;
    }

    public Material getMaterial() {
        return mMaterial;
    }

    public String getName() {
        return mName;
    }

    public String getNewItemFlg() {
        return mNewItemFlg;
    }

    public Picture[] getPictures() {
        return mPictures;
    }

    /**
     * Chooses the label by tax type: "1" or "7" shows the price with the tax-included amount in
     * parentheses, "2" or "8" shows only the tax-included amount, and "3" shows only the price.
     * Any other type, a zero price where the branch needs one, a missing amount, or an exception
     * gives an empty string.
     */
    public String getPrice() {
        try {
            if (mPrice == null) {
                return "";
            }
            // Example: type "1", price 1000, tax-included "1080.00" gives "1,000円（税込1,080円）",
            // since convert drops the zero fraction. The price is cast to int before %,d
            // formatting.
            if (("1".equals(mPrice.getTaxType()) || "7".equals(mPrice.getTaxType()))
                    && mPrice.getPrice() != 0 && mPrice.getTaxIncludedDecimalPrice() != null && !mPrice.getTaxIncludedDecimalPrice().isEmpty()) {
                return String.format("%,d", (int) mPrice.getPrice())
                        + "円（税込"
                        + convert(mPrice.getTaxIncludedDecimalPrice())
                        + "円）";
            } else if (("2".equals(mPrice.getTaxType()) || "8".equals(mPrice.getTaxType())) && mPrice.getTaxIncludedDecimalPrice() != null && !mPrice.getTaxIncludedDecimalPrice().isEmpty()) {
                return convert(mPrice.getTaxIncludedDecimalPrice()) + "円";
            } else if ("3".equals(mPrice.getTaxType()) && mPrice.getPrice() != 0) {
                return String.format("%,d", (int) mPrice.getPrice()) + "円";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    /**
     * Gives an empty string instead of null when salesAreas was absent.
     */
    public String getSalesAreas() {
        return mSalesAreas == null ? "" : mSalesAreas;
    }

    /**
     * Formats a decimal string with thousands separators and drops a fraction made only of zeros:
     * "1080.00" becomes "1,080" and "1080.5" becomes "1,080.5". Null gives an empty string.
     */
    private String convert(String text) {
        if (text == null) return "";
        String regex = ".";
        // Pattern.quote makes the dot literal; an unquoted "." regex matches every character, so
        // the split would leave no pieces.
        String[] strings = text.split(Pattern.quote(regex));
        // No dot means a whole number, parsed directly. A non-numeric string, or one beyond int
        // range, throws NumberFormatException, which getPrice catches.
        if (strings.length == 1) {
            return String.format("%,d", Integer.valueOf(text));
        }
        String integerPart = strings[0];
        String fractionPart = strings[1];
        // Only the first two pieces are used, so "1.2.3" becomes "1.2".
        if (Integer.parseInt(fractionPart) == 0) {
            return String.format("%,d", Integer.valueOf(integerPart));
        } else {
            return String.format("%,d", Integer.valueOf(integerPart)) + "." + fractionPart;
        }
    }
}
