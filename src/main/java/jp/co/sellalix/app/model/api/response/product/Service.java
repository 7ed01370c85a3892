/*
 * One service entry from JSON, with a flag name, an icon URL and a name, all stored as strings;
 * the getters return them unchanged, or null when a key is missing.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Service {
    @SerializedName("serviceFlgName")
    @Expose
    private String mServiceFlgName;
    @SerializedName("serviceIconUrl")
    @Expose
    private String mServiceIconUrl;
    @SerializedName("serviceName")
    @Expose
    private String mServiceName;

    public String getServiceFlgName() {
        return mServiceFlgName;
    }

    public String getServiceIconUrl() {
        return mServiceIconUrl;
    }

    public String getServiceName() {
        return mServiceName;
    }
}
