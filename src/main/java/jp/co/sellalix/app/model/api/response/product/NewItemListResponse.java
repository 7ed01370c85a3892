/*
 * Holds the parsed JSON body of a new-item listing call: paging numbers, a base date, a result
 * code, an error array and a result object that wraps the item list. Gson fills each field from
 * the key named in its @SerializedName, and the getters return what was parsed, with null for any
 * key the body lacks.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class NewItemListResponse extends ResponseModel<NewItemList> {
    @SerializedName("baseDate")
    @Expose
    private String mBaseDate;
    @SerializedName("errors")
    @Expose
    private Error[] mErrors;
    /**
     * Boxed Integer rather than int, so a missing limit, offset or total reads back as null
     * instead of zero.
     */
    @SerializedName("limit")
    @Expose
    private Integer mLimit;
    @SerializedName("offset")
    @Expose
    private Integer mOffset;
    @SerializedName("result")
    @Expose
    private NewItemListResult mResult;
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;
    @SerializedName("total")
    @Expose
    private Integer mTotal;

    public Error[] getErrors() {
        return mErrors;
    }

    public Integer getLimit() {
        return mLimit;
    }

    public Integer getOffset() {
        return mOffset;
    }

    public NewItemListResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public Integer getTotal() {
        return mTotal;
    }

    public void setResult(NewItemListResult result) {
        this.mResult = result;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }
}
