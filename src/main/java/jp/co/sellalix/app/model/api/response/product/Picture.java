/*
 * Describes one product picture as three strings from JSON: its purpose, type and URL. The plain
 * getters return null for any key the body lacks.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Picture {
    @SerializedName("purpose")
    @Expose
    private String mPurpose;
    @SerializedName("type")
    @Expose
    private String mType;
    @SerializedName("url")
    @Expose
    private String mUrl;

    public String getPurpose() {
        return mPurpose;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }
}
