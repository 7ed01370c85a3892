/*
 * Payload type for item suggestions. Only limit, offset and total carry @Expose, while baseDate,
 * result and resultCode have just @SerializedName, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation skips those three.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ItemSuggest extends APIModelBase {

    @SerializedName("baseDate")
    private String mBaseDate;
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
}
