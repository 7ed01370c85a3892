package jp.co.sellalix.app.model.api.request.product;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ItemListByKeywordRequest extends RequestModel{
    @SerializedName("areaCode")
    private String mAreaCode;
    @SerializedName("keyword")
    private String mKeyword;
    @SerializedName("offset")
    private int mOffset;
    @SerializedName("limit")
    private int mLimit;

    /**
     * コンストラクタ
     */
    public ItemListByKeywordRequest(String areaCode, String keyword, int offset, int limit){
        mAreaCode = areaCode;
        mKeyword = keyword;
        mOffset = offset;
        mLimit = limit;
    }
    @Override
    public String getGetParams() {
        // The keyword is URL-encoded before it is appended. Offset and limit always appear, so offset 20 with
        // limit 10 ends the query with "&offset=20&limit=10".
        return "?areaCode="+mAreaCode+"&keyword="+Uri.encode(mKeyword)+"&offset="+mOffset+"&limit="+mLimit;
    }
}
