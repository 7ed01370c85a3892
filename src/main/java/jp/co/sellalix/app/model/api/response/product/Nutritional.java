/*
 * Nutrition figures for a product, parsed from JSON and turned into display text by the getters.
 * Each numeric field is kept as a Number and passed through convert, which groups thousands and
 * drops an all-zero fraction. The estimated flag is returned as it is, and a missing unit reads as
 * an empty string.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class Nutritional {
    @SerializedName("calorie")
    @Expose
    private Number mCalorie;
    @SerializedName("carbo")
    @Expose
    private Number mCarbo;
    @SerializedName("carbohydrate")
    @Expose
    private Number mCarbohydrate;
    @SerializedName("cholesterol")
    @Expose
    private Number mCholesterol;
    @SerializedName("dietaryFiber")
    @Expose
    private Number mDietaryFiber;
    @SerializedName("fat")
    @Expose
    private Number mFat;
    @SerializedName("isEstimated")
    @Expose
    private boolean mIsEstimated;
    @SerializedName("protein")
    @Expose
    private Number mProtein;
    @SerializedName("salt")
    @Expose
    private Number mSalt;
    @SerializedName("saturatedFattyAcid")
    @Expose
    private Number mSaturatedFattyAcid;
    @SerializedName("transFattyAcid")
    @Expose
    private Number mTransFattyAcid;
    @SerializedName("unit")
    @Expose
    private String mUnit;

    /**
     * Returns "" for a missing value; otherwise takes BigDecimal's plain string, so no exponent
     * appears, and splits it at the dot: 1500 gives "1,500", 12.0 gives "12" and 1234.5 gives
     * "1,234.5". The integer part goes through Integer.valueOf, so it must fit in an int.
     */
    private String convert(Number num){
        if(num == null){
            return "";
        }
        String string = new BigDecimal(String.valueOf(num)).toPlainString();
        String[] bumbers = string.split(Pattern.quote("."));
        if(bumbers.length == 1){
            // With no fractional part, the whole string is grouped using the default locale's
            // separator.
            return String.format("%,d", Integer.valueOf(string));
        }

        String integerPart = bumbers[0];
        String decimalPart = bumbers[1];

        // A fraction made only of zeros, such as the "0" in 12.0, is dropped; any other fraction
        // is appended after the dot as it is.
        if ( decimalPart.matches("0+") ){
            return String.format("%,d", Integer.valueOf(integerPart));
        }else{
            return String.format("%,d", Integer.valueOf(integerPart)) + "." + decimalPart;
        }
    }

    public String getCalorie() {
        return convert(mCalorie);
    }

    public String getCarbo() {
        return convert(mCarbo);
    }

    public String getCarbohydrate() {
        return convert(mCarbohydrate);
    }

    public String getCholesterol() {
        return convert(mCholesterol);
    }

    public String getDietaryFiber() {
        return convert(mDietaryFiber);
    }

    public String getFat() {
        return convert(mFat);
    }

    public boolean getIsEstimated() {
        return mIsEstimated;
    }

    public String getProtein() {
        return convert(mProtein);
    }

    public String getSalt() {
        return convert(mSalt);
    }

    public String getSaturatedFattyAcid() {
        return convert(mSaturatedFattyAcid);
    }

    public String getTransFattyAcid() {
        return convert(mTransFattyAcid);
    }

    public String getUnit() {
        return mUnit == null ? "" : mUnit;
    }
}
