/*
 * Gson model for the item detail API, holding a base date, a single Item result and a result code;
 * it declares no getters, so these fields are not read through this class.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/*
 * --------------------------------
 * *
 * 商品詳細情報取得API
 * * --------------------------------
 */
public class ItemInfoDetail extends APIModelBase {

    @Expose
    @SerializedName("baseDate")
    private String mBaseDate;
    @Expose
    @SerializedName("result")
    private Item mResult;
    @Expose
    @SerializedName("resultCode")
    private String mResultCode;
}
