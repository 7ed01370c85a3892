/*
 * One news item inside the list response, holding its ID, text, next-screen URL, icon URL and send
 * timestamp, all as strings. Unlike the read-only response models, every field here has a setter,
 * so an item can be built or edited in code after Gson fills it. Getters return null for any key
 * the API left out.
 */
package jp.co.sellalix.app.model.api.response.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * お知らせコンテンツ情報モデル
 */
public class NewsContentInfo {

    /**
     * お知らせID
     */
    @Expose
    @SerializedName("osrse_id")
    private String mOsrseId;

    /**
     * お知らせ文章
     */
    @Expose
    @SerializedName("text")
    private String mText;

    /**
     * 次画面URL
     */
    @Expose
    @SerializedName("nextlayout_url")
    private String mNextLayoutUrl;

    /**
     * アイコンURL
     */
    @Expose
    @SerializedName("icon_url")
    private String mIconUrl;

    /**
     * 送信日時
     */
    @Expose
    @SerializedName("snddat_tmp")
    private String mSnddatTmp;

    public String getOsrseId() {
        return mOsrseId;
    }

    public void setOsrseId(final String osrseId) {
        this.mOsrseId = osrseId;
    }

    public String getText() {
        return mText;
    }

    public void setText(final String text) {
        this.mText = text;
    }

    public String getNextLayoutUrl() {
        return mNextLayoutUrl;
    }

    public void setNextLayoutUrl(final String nextLayoutUrl) {
        this.mNextLayoutUrl = nextLayoutUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(final String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    /**
     * The send timestamp stays the raw string; it is not parsed or validated here.
     */
    public String getSnddatTmp() {
        return mSnddatTmp;
    }

    public void setSnddatTmp(final String snddatTmp) {
        this.mSnddatTmp = snddatTmp;
    }
}
