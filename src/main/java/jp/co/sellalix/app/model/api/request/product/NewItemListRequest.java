/*
 * Holds an area code, a weekKbn value, and an offset and limit for paging, and renders all four as
 * a query string in that order.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class NewItemListRequest extends RequestModel{
    @SerializedName("areaCode")
    private String mAreaCode;
    @SerializedName("weekKbn")
    private String mWeekKbn;
    @SerializedName("offset")
    private int mOffset;
    @SerializedName("limit")
    private int mLimit;

    /**
     * コンストラクタ
     */
    public NewItemListRequest(String areaCode, String weekKbn, int offset, int limit){
        mAreaCode = areaCode;
        mWeekKbn = weekKbn;
        mOffset = offset;
        mLimit = limit;
    }
    @Override
    public String getGetParams() {
        // Every parameter is always present, so offset 40 with limit 20 ends the query in
        // &offset=40&limit=20.
        return "?areaCode="+mAreaCode+"&weekKbn="+mWeekKbn+"&offset="+mOffset+"&limit="+mLimit;
    }
}
