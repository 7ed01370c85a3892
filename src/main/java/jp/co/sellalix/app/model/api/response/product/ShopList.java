/*
 * APIModelBase subclass read from the "result" and "resultCode" keys, with the result as a
 * ShopListResult; it declares no accessors.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ShopList extends APIModelBase {

    @SerializedName("result")
    @Expose
    private ShopListResult mResult;
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;
}
