/*
 * Holds one timeline entry, made of an id, a message and the time a gauge was obtained, as Gson
 * reads it from an element of "lottery_campaign_time_line_lst" in LotCampaignTimeLineInfo. All
 * three stay raw strings, and no parsing or ordering is applied here, so any sorting by time is
 * left to the caller.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * キャンペーン情報 タイムライン情報
 */
public class LotCampaignTimeLine {
    /**
     * タイムラインメッセージID
     */
    @Expose
    @SerializedName("lottery_campaign_time_line_id")
    private String mLotCampaignTimeLineId;

    /**
     * タイムラインメッセージ
     */
    @Expose
    @SerializedName("time_line_msg")
    private String mLotCampaignTimeLineMsg;

    /**
     * ゲージ取得日時
     */
    @Expose
    @SerializedName("lottery_campaign_gauge_get_tmp")
    private String mLotCampaignGaugeGetTmp;

    /**
     * Returned as sent, with no parsing; comparing it as a string sorts by time only when the
     * format is fixed-width.
     */
    public String getLotCampaignGaugeGetTmp() {
        return mLotCampaignGaugeGetTmp;
    }

    public String getLotCampaignTimeLineId() {
        return mLotCampaignTimeLineId;
    }

    public String getLotCampaignTimeLineMsg() {
        return mLotCampaignTimeLineMsg;
    }

    public void setLotCampaignGaugeGetTmp(String mLotCampaignGaugeGetTmp) {
        this.mLotCampaignGaugeGetTmp = mLotCampaignGaugeGetTmp;
    }

    public void setLotCampaignTimeLineId(String mLotCampaignTimeLineId) {
        this.mLotCampaignTimeLineId = mLotCampaignTimeLineId;
    }

    public void setLotCampaignTimeLineMsg(String mLotCampaignTimeLineMsg) {
        this.mLotCampaignTimeLineMsg = mLotCampaignTimeLineMsg;
    }
}
