/*
 * Holds the payload that GetLotCampaignListResponse carries: two lists of LotCampaignDispInfo, one
 * under the top-list key and one under the achieved-list key, plus a total count. Gson fills the
 * fields by reflection from the key in each @SerializedName. The accessors only read or replace
 * those references. The top list can be reached through two getter names and two setter names, and
 * all four touch the same field.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

public class HoldLotCampaignInfo extends APIModelBase {
    @Expose
    @SerializedName("lottery_campaign_top_lst_lst")
    private ArrayList<LotCampaignDispInfo> mLotCampaignTopLstLst;

    @Expose
    @SerializedName("achieve_lottery_campaign_top_lst_lst")
    private ArrayList<LotCampaignDispInfo> mAchieveLotCampaignTopLstLst;

    /**
     * Read as sent, and stays 0 when "ttl_numb" is absent because Gson leaves a missing primitive
     * at its default; it is not derived from the size of either list.
     */
    @Expose
    @SerializedName("ttl_numb")
    private int mTotalNum;

    public ArrayList<LotCampaignDispInfo> getLotCampaignTopList() {
        return mLotCampaignTopLstLst;
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    public ArrayList<LotCampaignDispInfo> getmAchieveLotCampaignTopLstLst() {
        return mAchieveLotCampaignTopLstLst;
    }

    /**
     * Returns the same object as getLotCampaignTopList, so a change made through either name shows
     * in both.
     */
    public ArrayList<LotCampaignDispInfo> getmLotCampaignTopLstLst() {
        return mLotCampaignTopLstLst;
    }

    public void setLotCampaignTopList(ArrayList<LotCampaignDispInfo> mLotCampaignDispInfos) {
        this.mLotCampaignTopLstLst = mLotCampaignDispInfos;
    }

    public void setTotalNum(int mTotalNum) {
        this.mTotalNum = mTotalNum;
    }

    public void setmAchieveLotCampaignTopLstLst(ArrayList<LotCampaignDispInfo> mAchieveLotCampaignTopLstLst) {
        this.mAchieveLotCampaignTopLstLst = mAchieveLotCampaignTopLstLst;
    }

    public void setmLotCampaignTopLstLst(ArrayList<LotCampaignDispInfo> mLotCampaignTopLstLst) {
        this.mLotCampaignTopLstLst = mLotCampaignTopLstLst;
    }
}
