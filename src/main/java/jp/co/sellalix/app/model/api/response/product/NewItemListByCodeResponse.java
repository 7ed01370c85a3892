/*
 * Parses the by-code new item list response into its own fields: base date, errors, result code
 * and a NewItemListResult. Getters return them as parsed, and setters replace the result and the
 * result code.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;
import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * The type parameter is the plain APIModelBase rather than NewItemList, and the list result is
 * read from this class's own mResult field.
 */
public class NewItemListByCodeResponse extends ResponseModel<APIModelBase> {

    @Expose
    @SerializedName("baseDate")
    private String mBaseDate;
    @Expose
    @SerializedName("errors")
    private Error[] mErrors;
    @Expose
    @SerializedName("result")
    private NewItemListResult mResult;
    @Expose
    @SerializedName("resultCode")
    private String mResultCode;

    public Error[] getErrors() {
        return mErrors;
    }

    public NewItemListResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public void setResult(NewItemListResult result) {
        mResult = result;
    }

    public void setResultCode(String resultCode) {
        mResultCode = resultCode;
    }
}
