/*
 * Holds one banner entry that Gson fills from the img_url and nextlayout_url keys, read and
 * written through plain getters and setters; both fields carry @Expose, so a Gson set to skip
 * unmarked fields still fills them.
 */
package jp.co.sellalix.app.model.api.response.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerCntnsInfo {
    @Expose
    @SerializedName("img_url")
    private String mImgUrl;

    @Expose
    @SerializedName("nextlayout_url")
    private String mNextlayoutUrl;

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getNextlayoutUrl() {
        return mNextlayoutUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setNextlayoutUrl(String nextlayoutUrl) {
        mNextlayoutUrl = nextlayoutUrl;
    }
}
