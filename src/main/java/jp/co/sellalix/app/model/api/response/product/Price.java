/*
 * Carries a product's price data from JSON: the base and tax-included prices as floats, a
 * tax-included price also kept as a string, a tax rate and a tax type.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Price {
    @SerializedName("price")
    @Expose
    private float mPrice;
    @SerializedName("taxIncludedDecimalPrice")
    @Expose
    private String mTaxIncludedDecimalPrice;
    @SerializedName("taxIncludedPrice")
    @Expose
    private float mTaxIncludedPrice;
    /**
     * Declared as Number, so its concrete class is whatever Gson supplies; a missing rate reads as
     * null, whereas the float prices default to 0.
     */
    @SerializedName("taxRate")
    @Expose
    private Number mTaxRate;
    @SerializedName("taxType")
    @Expose
    private String mTaxType;

    public float getPrice() {
        return mPrice;
    }

    public String getTaxIncludedDecimalPrice() {
        return mTaxIncludedDecimalPrice;
    }

    public float getTaxIncludedPrice() {
        return mTaxIncludedPrice;
    }

    public Number getTaxRate() {
        return mTaxRate;
    }

    public String getTaxType() {
        return mTaxType;
    }
}
