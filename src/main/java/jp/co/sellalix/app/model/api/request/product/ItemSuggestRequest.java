/*
 * Holds an area code, a keyword and a result limit for a keyword-based item lookup, and renders
 * them as a query string.
 */
package jp.co.sellalix.app.model.api.request.product;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ItemSuggestRequest extends RequestModel {
    @SerializedName("areaCode")
    private String mAreaCode;
    @SerializedName("keyword")
    private String mKeyword;
    @SerializedName("limit")
    private int mLimit;

    /**
     * コンストラクタ
     */
    public ItemSuggestRequest(String areaCode, String keyword, int limit){
        mAreaCode = areaCode;
        mKeyword = keyword;
        mLimit = limit;
    }
    @Override
    public String getGetParams() {
        // Only the keyword goes through Uri.encode, so a space in it becomes %20 while the area
        // code is appended unchanged.
        return "?areaCode="+mAreaCode+"&keyword="+Uri.encode(mKeyword)+"&limit="+mLimit;
    }
}
