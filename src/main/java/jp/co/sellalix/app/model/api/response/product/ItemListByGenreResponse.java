/*
 * Parses the by-genre item list response into its own fields and gives the items through an
 * ItemListByGenreResult, along with paging values and any errors. Getters return fields as parsed,
 * and setters let the result and the result code be replaced afterwards. Base date is mapped but
 * has no getter.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ItemListByGenreResponse extends ResponseModel<ItemListByGenre> {

    @Expose
    @SerializedName("baseDate")
    private String mBaseDate;
    @Expose
    @SerializedName("errors")
    private Error[] mErrors;
    /**
     * limit, offset and total are boxed Integers, so a missing key leaves null rather than 0, and
     * unboxing that null throws.
     */
    @Expose
    @SerializedName("limit")
    private Integer mLimit;
    @Expose
    @SerializedName("offset")
    private Integer mOffset;
    @Expose
    @SerializedName("result")
    private ItemListByGenreResult mResult;
    @Expose
    @SerializedName("resultCode")
    private String mResultCode;
    @Expose
    @SerializedName("total")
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

    public ItemListByGenreResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public Integer getTotal() {
        return mTotal;
    }

    public void setResult(ItemListByGenreResult result) {
        mResult = result;
    }

    public void setResultCode(String resultCode) {
        mResultCode = resultCode;
    }
}
