/*
 * Holds an item code, area code and new-item search flag for one item's detail lookup, each
 * serialized by name and rendered in that order as a query string.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ItemInfoDetailRequest extends RequestModel {
    @SerializedName("itemCode")
    private String mItemCode;
    @SerializedName("areaCode")
    private String mAreaCode;
    @SerializedName("newItemSearchFlg")
    private String mNewItemSearchFlg;

    /**
     * コンストラクタ
     */
    public ItemInfoDetailRequest(String mItemCode, String mAreaCode, String mNewItemSearchFlg){
        this.mItemCode = mItemCode;
        this.mAreaCode = mAreaCode;
        this.mNewItemSearchFlg = mNewItemSearchFlg;
    }

    @Override
    public String getGetParams() {
        // No value is skipped, so a null field is appended as the text null.
        return "?itemCode="+mItemCode+"&areaCode="+mAreaCode+"&newItemSearchFlg="+mNewItemSearchFlg;
    }
}
