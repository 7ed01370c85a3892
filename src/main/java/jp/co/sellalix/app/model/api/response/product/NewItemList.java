/*
 * Payload type for the new item list. It maps base date, paging counts, result code and a
 * NewItemListResult. It offers getters and setters for the result and the result code only, so
 * code can read or replace them after parsing. Base date and the paging counts have no accessors.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class NewItemList extends APIModelBase {

    @Expose
    @SerializedName("baseDate")
    private String mBaseDate;
    @Expose
    @SerializedName("limit")
    private Integer mLimit;
    @Expose
    @SerializedName("offset")
    private Integer mOffset;
    @Expose
    @SerializedName("result")
    private NewItemListResult mResult;
    @Expose
    @SerializedName("resultCode")
    private String mResultCode;
    @Expose
    @SerializedName("total")
    private Integer mTotal;

    public NewItemListResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    /**
     * Overwrites the result that Gson parsed; setResultCode does the same for the code.
     */
    public void setResult(NewItemListResult newItemListResult) {
        mResult = newItemListResult;
    }

    public void setResultCode(String resultCode) {
        mResultCode = resultCode;
    }
}
