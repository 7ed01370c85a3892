/*
 * Holds an area code, a genre code, and an offset and limit for paging through a genre's item
 * list, and renders all four as a query string.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ItemListByGenreRequest extends RequestModel{
    @SerializedName("areaCode")
    private String mAreaCode;
    @SerializedName("apiGenreCode")
    private String mApiGenreCode;
    @SerializedName("offset")
    private int mOffset;
    @SerializedName("limit")
    private int mLimit;

    /**
     * コンストラクタ
     */
    public ItemListByGenreRequest(String areaCode, String apiGenreCode, int offset, int limit){
        mAreaCode = areaCode;
        mApiGenreCode = apiGenreCode;
        mOffset = offset;
        mLimit = limit;
    }
    @Override
    public String getGetParams() {
        // Offset and limit are primitive ints and always appear, so offset 0 with limit 20 ends
        // the query in &offset=0&limit=20.
        return "?areaCode="+mAreaCode+"&apiGenreCode="+mApiGenreCode+"&offset="+mOffset+"&limit="+mLimit;
    }
}
