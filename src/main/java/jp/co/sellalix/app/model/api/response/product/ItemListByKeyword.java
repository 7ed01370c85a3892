/*
 * Payload type for the keyword item search. It maps base date, paging counts, result code and an
 * ItemListByKeywordResult whose items list holds the products, and has no getters of its own.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ItemListByKeyword extends APIModelBase {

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
    private ItemListByKeywordResult mResult;
    @Expose
    @SerializedName("resultCode")
    private String mResultCode;
    @Expose
    @SerializedName("total")
    private Integer mTotal;
}
