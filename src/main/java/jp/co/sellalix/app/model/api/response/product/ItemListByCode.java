/*
 * Payload type for the by-code item list; it maps only resultCode and offers no getter for it.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class ItemListByCode extends APIModelBase {

    @Expose
    @SerializedName("resultCode")
    private String mResultCode;
}
