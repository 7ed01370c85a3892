/*
 * Holds an area code, a list of item codes and a limit, each serialized by name, and renders them
 * as a query string.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class NewItemListByCodeRequest extends RequestModel{
    @SerializedName("areaCode")
    private String mAreaCode;
    @SerializedName("itemCodeList")
    private List<String> mItemCodeList;
    @SerializedName("limit")
    private int mLimit;
    /**
     * コンストラクタ
     */
    public NewItemListByCodeRequest(String areaCode, List<String> itemCodeList, int limit){
        mAreaCode = areaCode;
        mItemCodeList = itemCodeList;
        mLimit = limit;
    }
    @Override
    public String getGetParams() {
        // The code list appears through its toString, so an ArrayList of A and B gives
        // itemCodeList=[A, B] before the limit.
        return "?areaCode="+ mAreaCode +"&itemCodeList="+ mItemCodeList +"&limit="+mLimit;
    }
}
