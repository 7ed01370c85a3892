/*
 * Parsed body of a shop detail call, typed through ResponseModel with ShopInfoDetail. It holds an
 * error array, a result code and a result object that wraps a single Shop.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ShopInfoDetailResponse extends ResponseModel<ShopInfoDetail> {
    @SerializedName("errors")
    @Expose
    private Error[] mErrors;
    @SerializedName("result")
    @Expose
    private ShopInfoDetailResult mResult;
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;

    public Error[] getErrors() {
        return mErrors;
    }

    public ShopInfoDetailResult getResult() {
        return mResult;
    }

    public String getResultCode() {
        return mResultCode;
    }

    /**
     * The setters replace the parsed result and the code after Gson has filled them.
     */
    public void setResult(ShopInfoDetailResult result) {
        this.mResult = result;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }
}
