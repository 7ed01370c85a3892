/*
 * Parsed body of a service list call, typed through ResponseModel with ServiceList. It carries an
 * error array, a result code and a ServiceListResult whose list holds the services.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ServiceListResponse extends ResponseModel<ServiceList> {
    @SerializedName("errors")
    @Expose
    private Error[] mErrors;
    @SerializedName("result")
    @Expose
    private ServiceListResult mResult;
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;

    public Error[] getErrors() {
        return mErrors;
    }

    public ServiceListResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    /**
     * The setters replace the parsed result and the code after deserialization.
     */
    public void setResult(ServiceListResult result) {
        this.mResult = result;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }
}
