/*
 * Holds one campaign entry that Gson fills from the campaign_id, img_url, nextlayout_url,
 * yusn_grd, snddat_str_tmp and campaign_text keys. Each field is read and written through a plain
 * getter and setter. All six fields carry @Expose, so a Gson set to skip unmarked fields still
 * fills them. The id stays a String, and no value is parsed or checked.
 */
package jp.co.sellalix.app.model.api.response.campaign;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CampaignCntnsInfo {
    @Expose
    @SerializedName("campaign_id")
    private String mCampaignId;

    @Expose
    @SerializedName("img_url")
    private String mImgUrl;

    @Expose
    @SerializedName("nextlayout_url")
    private String mNextlayoutUrl;

    /**
     * As a primitive this is 0 when the key is absent, while the String fields stay null.
     */
    @Expose
    @SerializedName("yusn_grd")
    private int mYusnGrd;

    @Expose
    @SerializedName("snddat_str_tmp")
    private String mSnddatStrTmp;

    @Expose
    @SerializedName("campaign_text")
    private String mCampaignText;

    public String getCampaignId() {
        return mCampaignId;
    }

    public String getCampaignText() {
        return mCampaignText;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getNextlayoutUrl() {
        return mNextlayoutUrl;
    }

    public String getSnddatStrTmp() {
        return mSnddatStrTmp;
    }

    public int getYusnGrd() {
        return mYusnGrd;
    }

    public void setCampaignId(String campaignId) {
        mCampaignId = campaignId;
    }

    public void setCampaignText(String campaignText) {
        mCampaignText = campaignText;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setNextlayoutUrl(String nextlayoutUrl) {
        mNextlayoutUrl = nextlayoutUrl;
    }

    public void setSnddatStrTmp(String snddatStrTmp) {
        mSnddatStrTmp = snddatStrTmp;
    }

    public void setYusnGrd(int yusnGrd) {
        mYusnGrd = yusnGrd;
    }
}
