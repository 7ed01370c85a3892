/*
 * Payload type for the by-genre item list. It maps limit, offset and total as nullable Integers
 * alongside base date, result code and an ItemListByGenreResult, and declares no getters.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ItemListByGenre extends APIModelBase {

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
    private ItemListByGenreResult mResult;
    @Expose
    @SerializedName("resultCode")
    private String mResultCode;
    @Expose
    @SerializedName("total")
    private Integer mTotal;
}
