/*
 * Carries the payload of GetLotCampaignTimeLineResponse: a list of LotCampaignTimeLine entries
 * plus a total count sent by the server. Gson fills both fields from their keys.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * キャンペーン情報 キャンペーン専用タイムライン情報
 */
public class LotCampaignTimeLineInfo extends APIModelBase {
    @Expose
    @SerializedName("lottery_campaign_time_line_lst")
    private ArrayList<LotCampaignTimeLine> mLotCampaignTimeLineList;

    /**
     * Stays 0 when "ttl_numb" is missing; it is not derived from the list size.
     */
    @Expose
    @SerializedName("ttl_numb")
    private int mTotalNum;

    public ArrayList<LotCampaignTimeLine> getLotCampaignTimeLineList() {
        return mLotCampaignTimeLineList;
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    /**
     * Replaces the list that getLotCampaignTimeLineList returns.
     */
    public void setTimelineList(ArrayList<LotCampaignTimeLine> timelineList) {
        this.mLotCampaignTimeLineList = timelineList;
    }

    public void setTotalNum(int mTotalNum) {
        this.mTotalNum = mTotalNum;
    }
}
