/*
 * Pairs a raw material with its place of origin from the mainRawMaterial array; both fields are
 * mapped but have no getters.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MainRawMaterial {

    @Expose
    @SerializedName("originPlace")
    private String mOriginPlace;
    @Expose
    @SerializedName("rawMaterial")
    private String mRawMaterial;
}
