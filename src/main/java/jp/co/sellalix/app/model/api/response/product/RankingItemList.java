/*
 * Ranking list model built on APIModelBase, holding paging numbers, a base date, a result code and
 * a RankingItemListResult that wraps the ranked items.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class RankingItemList extends APIModelBase {

    @SerializedName("baseDate")
    @Expose
    private String mBaseDate;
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

    public RankingItemListResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    /**
     * Replaces the parsed result; together with setResultCode, this lets a caller build or adjust
     * the model after Gson has filled it.
     */
    public void setResult(RankingItemListResult result) {
        this.mResult = result;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }
}
