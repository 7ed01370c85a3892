/*
 * Parsed body of a ranking call, typed through ResponseModel with RankingItemList. It carries
 * paging numbers, a genre code, a result code, an error array and a result object holding the
 * ranked items. Every number is a boxed Integer, so the getters return null for absent keys.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class RankingItemListResponse extends ResponseModel<RankingItemList> {
    @SerializedName("baseDate")
    @Expose
    private String mBaseDate;
    @SerializedName("errors")
    @Expose
    private Error[] mErrors;
    /**
     * Read from the JSON key "apiGenreCode", although the field and its getter are named for a
     * genre code.
     */
    @SerializedName("apiGenreCode")
    @Expose
    private String mGenreCode;
    @SerializedName("limit")
    @Expose
    private Integer mLimit;
    @SerializedName("offset")
    @Expose
    private Integer mOffset;
    @SerializedName("result")
    @Expose
    private RankingItemListResult mResult;
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;
    @SerializedName("total")
    @Expose
    private Integer mTotal;

    public Error[] getErrors() {
        return mErrors;
    }

    public String getGenreCode() {
        return mGenreCode;
    }

    public Integer getLimit() {
        return mLimit;
    }

    public Integer getOffset() {
        return mOffset;
    }

    public RankingItemListResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public Integer getTotal() {
        return mTotal;
    }

    /**
     * Overwrites the parsed result, as setResultCode does for the code.
     */
    public void setResult(RankingItemListResult result) {
        this.mResult = result;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }
}
