/*
 * Unread news count parsed as an int. Because the field is primitive, a missing osrse_unread_numb
 * reads as 0, the same as having no unread items.
 */
package jp.co.sellalix.app.model.api.response.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * お知らせ未読件数モデル
 */
public class NewsUnreadNumber extends APIModelBase {

    /**
     * お知らせ未読件数
     */
    @Expose
    @SerializedName("osrse_unread_numb")
    private int mOsrseUnreadNumb;

    public int getOsrseUnreadNumb() {
        return mOsrseUnreadNumb;
    }
}
