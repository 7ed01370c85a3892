/*
 * Maps one element of the shohn_id_lst array: a product ID under shohn_id and its name under
 * shohn_nm, filled by Gson and returned by plain getters.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FavoriteItem {
    @Expose
    @SerializedName("shohn_id")
    private String mShohnId;
    @Expose
    @SerializedName("shohn_nm")
    private String mShohnName;

    public String getShohnId() {
        return mShohnId;
    }

    public String getShohnName() {
        return mShohnName;
    }
}
