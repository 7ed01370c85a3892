/*
 * Parses the item detail response into its own fields: an errors array, a single Item under
 * result, and a result code. The base class is typed on ItemInfoDetail.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ItemInfoDetailResponse extends ResponseModel<ItemInfoDetail> {

    @Expose
    @SerializedName("baseDate")
    private String mBaseDate;
    @Expose
    @SerializedName("errors")
    private Error[] mErrors;
    @Expose
    @SerializedName("result")
    private Item mResult;
    @Expose
    @SerializedName("resultCode")
    private String mResultCode;

    public Error[] getErrors() {
        return mErrors;
    }

    public Item getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    /**
     * Replaces the Item that Gson stored under result; the setter for resultCode does the same for
     * the code.
     */
    public void setResult(Item result) {
        mResult = result;
    }

    public void setResultCode(String resultCode) {
        mResultCode = resultCode;
    }
}
