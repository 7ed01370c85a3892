/*
 * Reads the by-code item list response into its own fields: base date, errors array, result code,
 * and an ItemListByCodeResult whose items list holds the products. Getters return fields as
 * parsed, null when a key is missing, and setters can overwrite the result and the result code.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ItemListByCodeResponse extends ResponseModel<ItemListByCode> {

    @Expose
    @SerializedName("baseDate")
    private String mBaseDate;
    @Expose
    @SerializedName("errors")
    private Error[] mErrors;
    @Expose
    @SerializedName("result")
    private ItemListByCodeResult mResult;
    @Expose
    @SerializedName("resultCode")
    private String mResultCode;

    public Error[] getErrors() {
        return mErrors;
    }

    public ItemListByCodeResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public void setResult(ItemListByCodeResult result) {
        mResult = result;
    }

    public void setResultCode(String resultCode) {
        mResultCode = resultCode;
    }
}
