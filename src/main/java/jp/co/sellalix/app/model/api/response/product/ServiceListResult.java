/*
 * Wraps the "services" array as a list of Service; getServices returns it as parsed, or null if
 * the key is absent.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceListResult {

    @SerializedName("services")
    @Expose
    private List<Service> mServices;

    public List<Service> getServices() {
        return mServices;
    }
}
