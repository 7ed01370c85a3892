/*
 * APIModelBase subclass that Gson fills from the "result" and "resultCode" keys; the result is a
 * ShopInfoDetailResult that wraps one shop.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ShopInfoDetail extends APIModelBase {

    @SerializedName("result")
    @Expose
    private ShopInfoDetailResult mResult;
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;
}
