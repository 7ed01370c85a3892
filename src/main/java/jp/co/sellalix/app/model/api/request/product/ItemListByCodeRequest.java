/*
 * Holds an area code and a list of item codes, each serialized by name, and renders both as a
 * query string.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ItemListByCodeRequest extends RequestModel{
    @SerializedName("areaCode")
    private String mAreaCode;
    @SerializedName("itemCodeList")
    private List<String> mItemCodeList;
    /**
     * コンストラクタ
     */
    public ItemListByCodeRequest(String areaCode, List<String> itemCodeList){
        mAreaCode = areaCode;
        mItemCodeList = itemCodeList;
    }
    @Override
    public String getGetParams() {
        // The list is appended through its toString, so an ArrayList of codes 1 and 2 gives
        // itemCodeList=[1, 2].
        return "?areaCode="+ mAreaCode +"&itemCodeList="+ mItemCodeList;
    }
}
