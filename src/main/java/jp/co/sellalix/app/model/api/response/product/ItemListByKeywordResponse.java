/*
 * Parses the keyword item search response into its own fields and exposes each through a getter,
 * with no setters. The products sit in the items list of an ItemListByKeywordResult, errors holds
 * any Error entries, and paging counts sit beside them.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ItemListByKeywordResponse extends ResponseModel<ItemListByKeyword> {

    @Expose
    @SerializedName("baseDate")
    private String mBaseDate;
    @Expose
    @SerializedName("errors")
    private Error[] mErrors;
    /**
     * The paging fields are boxed Integers, so a response without limit, offset or total yields
     * null here, and unboxing that null throws a NullPointerException.
     */
    @Expose
    @SerializedName("limit")
    private Integer mLimit;
    @Expose
    @SerializedName("offset")
    private Integer mOffset;
    @Expose
    @SerializedName("result")
    private ItemListByKeywordResult mResult;
    @Expose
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

    public ItemListByKeywordResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public Integer getTotal() {
        return mTotal;
    }
}
