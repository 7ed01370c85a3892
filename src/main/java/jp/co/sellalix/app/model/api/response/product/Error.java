/*
 * Holds one error entry from an API response, with Gson filling the errorCode and message keys
 * into fields that the two getters return unchanged.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {
    @Expose
    @SerializedName("errorCode")
    private String mErrorCode;
    @Expose
    @SerializedName("message")
    private String mMessage;

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
