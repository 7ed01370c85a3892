/*
 * Carries three values of a campaign line (send-data timestamp, priority and campaign ID), which
 * Gson serializes as snddat_str_tmp, yusn_grd and campaign_id. Three newInstance factories copy
 * these values from a CampaignInfo, a PickupContentInfo or a RecomendContentInfo. Items of any of
 * these kinds can therefore be turned into the one line object that GetCampaignContentListRequest
 * sends.
 */
package jp.co.sellalix.app.model.api.request.campaign;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.pickup.PickupContentInfo;
import jp.co.sellalix.app.model.api.response.pickup.RecomendContentInfo;
import jp.co.sellalix.app.model.app.topic.CampaignInfo;

public class CampaignLstPrevsLstLineInfo {

    /**
     * Copies priority, campaign ID and timestamp straight across; item must be non-null because
     * its getters are called unconditionally.
     */
    public static CampaignLstPrevsLstLineInfo newInstance(CampaignInfo item) {
        CampaignLstPrevsLstLineInfo info = new CampaignLstPrevsLstLineInfo();

        info.setYusnGrd(item.getYusnGrd());
        info.setCampaignId(item.getCampaignId());
        info.setSnddatStrTmp(item.getSnddatStrTmp());

        return info;
    }

    /**
     * The pickup item's content ID fills the campaign ID slot, so the server sees it under
     * campaign_id.
     */
    public static CampaignLstPrevsLstLineInfo newInstance(PickupContentInfo item) {
        CampaignLstPrevsLstLineInfo info = new CampaignLstPrevsLstLineInfo();

        info.setCampaignId(item.getCntnsId());
        info.setSnddatStrTmp(item.getSnddatStrTmp());
        info.setYusnGrd(item.getYusnGrd());

        return info;
    }

    /**
     * The recommendation ID fills the campaign ID slot in the same way.
     */
    public static CampaignLstPrevsLstLineInfo newInstance(RecomendContentInfo item) {
        CampaignLstPrevsLstLineInfo info = new CampaignLstPrevsLstLineInfo();

        info.setCampaignId(item.getRcmmndtnId());
        info.setSnddatStrTmp(item.getSnddatStrTmp());
        info.setYusnGrd(item.getYusnGrd());

        return info;
    }

    @SerializedName("snddat_str_tmp")
    private String mSnddatStrTmp;     // 送信データ作成時刻

    /**
     * Primitive int, so an instance whose priority was never set serializes 0 here, while the two
     * String fields stay null.
     */
    @SerializedName("yusn_grd")
    private int    mYusnGrd;          // 優先度

    @SerializedName("campaign_id")
    private String mCampaignId;       // キャンペーンID

    public String getCampaignId() {
        return mCampaignId;
    }

    public String getSnddatStrTmp() {
        return mSnddatStrTmp;
    }

    public int getYusnGrd() {
        return mYusnGrd;
    }

    public void setCampaignId(String campaignId) {
        this.mCampaignId = campaignId;
    }

    public void setSnddatStrTmp(String snddatStrTmp) {
        this.mSnddatStrTmp = snddatStrTmp;
    }

    public void setYusnGrd(int yusnGrd) {
        this.mYusnGrd = yusnGrd;
    }
}
