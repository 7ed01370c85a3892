/*
 * APIModelBase subclass that Gson fills from the "result" and "resultCode" keys, with the result
 * as a ServiceListResult; it declares no accessors of its own.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ServiceList extends APIModelBase {

    @SerializedName("result")
    @Expose
    private ServiceListResult mResult;
    @SerializedName("resultCode")
    @Expose
    private String mresultCode;
}
