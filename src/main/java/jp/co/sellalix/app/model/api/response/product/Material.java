/*
 * Describes a product's ingredients: arrays of allergen and semi-allergen names, main raw
 * materials with their origins, nutrition data, and origin country. The two allergen getters turn
 * their arrays into one string by way of join, using the Japanese comma 、 as the separator. The
 * other getters return fields as parsed.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Material {

    @Expose
    @SerializedName("containsAllergen")
    private String[] mContainsAllergen;
    @Expose
    @SerializedName("containsSemiAllergen")
    private String[] mContainsSemiAllergen;
    @Expose
    @SerializedName("mainRawMaterial")
    private MainRawMaterial[] mMainRawMaterial;
    @Expose
    @SerializedName("nutritional")
    private Nutritional mNutritional;
    @Expose
    @SerializedName("originCountry")
    private String mOriginCountry;

    /*
     * 含まれるアレルゲンを「、」区切りで取得します。
     */
    public String getContainsAllergen() {
        // A missing array returns null without calling join, while an empty array reaches join and
        // yields an empty string, so the two cases stay distinguishable.
        if (mContainsAllergen == null) {
            return null;
        }
        return join(mContainsAllergen);
    }

    /*
     * 含まれる準アレルゲンを「、」区切りで取得します。
     */
    public String getContainsSemiAllergen() {
        if (mContainsSemiAllergen == null) {
            return null;
        }
        return join(mContainsSemiAllergen);
    }

    /*
     * 主要原料とその産地を取得します。
     */
    public MainRawMaterial[] getMainRawMaterial() {
        return mMainRawMaterial;
    }

    /*
     * 栄養成分を取得します。
     */
    public Nutritional getNutritional() {
        return mNutritional;
    }

    /*
     * 商品の産地を取得します。
     */
    public String getOriginCountry() {
        return mOriginCountry;
    }

    /**
     * The null check here is never reached from the getters, which test for null before calling.
     */
    private String join(String[] text) {
        if (text == null) return "";
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < text.length; i++) {
            stringBuilder.append(text[i]);
            // The separator goes after every element but the last, so ["A", "B"] becomes "A、B" and
            // a one-element array gets no separator. A null element is appended as the text
            // "null".
            if (i != text.length - 1) stringBuilder.append("、");
        }
        return stringBuilder.toString();
    }
}
