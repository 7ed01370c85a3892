/*
 * Parses the suggestion response into its own fields and exposes each through a getter, with no
 * setters. result holds an ItemSuggestResult with the suggested strings, the paging values are
 * nullable Integers, and errors is an array of Error entries.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ItemSuggestResponse extends ResponseModel<ItemSuggest> {

    @SerializedName("baseDate")
    private String mBaseDate;
    @Expose
    @SerializedName("errors")
    private Error[] mErrors;
    @Expose
    @SerializedName("limit")
    private Integer mLimit;
    @Expose
    @SerializedName("offset")
    private Integer mOffset;
    @SerializedName("result")
    private ItemSuggestResult mResult;
    @SerializedName("resultCode")
    private String mResultCode;
    @Expose
    @SerializedName("total")
    private Integer mTotal;

    public String getBaseDate() {
        return mBaseDate;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public Integer getLimit() {
        return mLimit;
    }

    public Integer getOffset() {
        return mOffset;
    }

    public ItemSuggestResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public Integer getTotal() {
        return mTotal;
    }
}
