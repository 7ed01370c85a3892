/*
 * Pairs a content type with a display item count as one Gson-serializable element, set at
 * construction and read through getters.
 */
package jp.co.sellalix.app.model.api.request.mypage;

import com.google.gson.annotations.SerializedName;

/**
 * コンテンツ種別情報要求データ
 */
public class ContentTypeInfo {

    @SerializedName("cntns_type")
    private String mCntnsType;

    @SerializedName("disp_item_numb")
    private Integer mDispItemNumb;

    public ContentTypeInfo(final String cntnsType, final Integer dispItemNumb) {

        mCntnsType = cntnsType;
        mDispItemNumb = dispItemNumb;
    }

    private void setContentType(final String cntnsType) {

        mCntnsType = cntnsType;
    }

    private void setDispItemNumb(final int dispItemNumb) {

        mDispItemNumb = dispItemNumb;
    }

    public String getCntnsType() {
        return mCntnsType;
    }

    /**
     * Unboxes the stored Integer, so an instance built with a null count throws
     * NullPointerException here.
     */
    public int getDispItemNumb() {
        return mDispItemNumb;
    }
}
