/*
 * Holds one topic content entry read from JSON through Gson, with each field bound to a snake_case
 * key by @SerializedName. Every field carries @Expose, so a Gson that only handles exposed fields
 * still reads and writes all eight of them. All values except the priority stay as raw strings,
 * with no parsing or checking here, so any date or URL handling falls to callers.
 */
package jp.co.sellalix.app.model.api.response.topics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * トピックスコンテンツ情報モデル
 */
public class TopicsContentInfo {

    /**
     * コンテンツ文章
     */
    @Expose
    @SerializedName("cntns_text")
    private String mCntnsText;

    /**
     * コンテンツタイプ
     */
    @Expose
    @SerializedName("cntns_type")
    private String mCntnsType;

    /**
     * コンテントID
     */
    @Expose
    @SerializedName("cntns_id")
    private String mCntnsId;

    /**
     * 次画面URL
     */
    @Expose
    @SerializedName("nextlayout_url")
    private String mNextLayoutUrl;

    /**
     * レコメンドタイプ
     */
    @Expose
    @SerializedName("rcmmndtn_type")
    private String mRcmmndtnType;

    /**
     * 送信日時
     */
    @Expose
    @SerializedName("snddat_tmp")
    private String mSnddatTmp;

    /**
     * トピックス画像URL
     */
    @Expose
    @SerializedName("topix_img_url")
    private String mTopixImgUrl;

    /**
     * 優先度
     */
    @Expose
    @SerializedName("yusn_grd")
    private int mYusnGrd;


    public String getCntnsText() {
        return mCntnsText;
    }

    public String getCntnsType() {
        return mCntnsType;
    }

    /**
     * The getter and setter for the content ID are spelled getCntntsId and setCntntsId, while the
     * field and the JSON key use cntns. Renaming them changes the Java API, not the JSON mapping.
     */
    public String getCntntsId() {
        return mCntnsId;
    }

    public String getNextLayoutUrl() {
        return mNextLayoutUrl;
    }

    public String getRcmmndtnType() {
        return mRcmmndtnType;
    }

    public String getSnddatTmp() {
        return mSnddatTmp;
    }

    public String getTopixImgUrl() {
        return mTopixImgUrl;
    }

    /**
     * The priority is a primitive int, so when yusn_grd is absent it stays 0. Callers cannot tell
     * a missing priority from an explicit zero.
     */
    public int getYusnGrd() {
        return mYusnGrd;
    }

    public void setCntnsText(final String cntnsText) {
        this.mCntnsText = cntnsText;
    }

    public void setCntnsType(final String cntnsType) {
        this.mCntnsType = cntnsType;
    }

    public void setCntntsId(final String cntntsId) {
        this.mCntnsId = cntntsId;
    }

    public void setNextLayoutUrl(final String nextLayoutUrl) {
        this.mNextLayoutUrl = nextLayoutUrl;
    }

    public void setRcmmndtnType(final String rcmmndtnType) {
        this.mRcmmndtnType = rcmmndtnType;
    }

    public void setSnddatTmp(final String snddatTmp) {
        this.mSnddatTmp = snddatTmp;
    }

    public void setTopixImgUrl(final String topixImgUrl) {
        this.mTopixImgUrl = topixImgUrl;
    }

    public void setYusnGrd(final int yusnGrd) {
        this.mYusnGrd = yusnGrd;
    }

}
