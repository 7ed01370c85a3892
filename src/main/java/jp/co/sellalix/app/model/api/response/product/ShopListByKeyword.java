/*
 * Keyword shop search model built on APIModelBase, with paging values, a result code and a
 * ShopListResult, all exposed through plain getters.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ShopListByKeyword extends APIModelBase {

    /**
     * Limit and offset are strings here, not numbers as in the ranking models, so callers must
     * parse them.
     */
    @SerializedName("limit")
    @Expose
    private String mLimit;
    @SerializedName("offset")
    @Expose
    private String mOffset;
    @SerializedName("result")
    @Expose
    private ShopListResult mResult;
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;
    /**
     * A primitive int, so a missing total reads as 0, not null.
     */
    @SerializedName("total")
    @Expose
    private int mTotal;

    public String getLimit() {
        return mLimit;
    }

    public String getOffset() {
        return mOffset;
    }

    public ShopListResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public int getTotal() {
        return mTotal;
    }
}
