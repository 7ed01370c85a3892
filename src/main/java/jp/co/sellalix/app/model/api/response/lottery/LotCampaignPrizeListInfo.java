/*
 * Holds a prize list under "prize_info_lst", typed with LotCampaignPrizeInfo from the app model
 * package. LotCampaignDetailDispInfo uses LotCampaignPrizeDispInfo for the same key.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;
import jp.co.sellalix.app.model.app.lottery.LotCampaignPrizeInfo;

/**
 * キャンペーン情報 キャンペーン賞品情報表示項目一覧
 */
public class LotCampaignPrizeListInfo extends APIModelBase {

    /**
     * キャンペーン賞品情報リスト
     */
    @Expose
    @SerializedName("prize_info_lst")
    private ArrayList<LotCampaignPrizeInfo> mLotCampaignPrizeInfoList;

    /**
     * Returns the stored list itself, or null when the key is missing from the JSON.
     */
    public ArrayList<LotCampaignPrizeInfo> getLotCampaignPrizeInfoList() {
        return mLotCampaignPrizeInfoList;
    }

    public void setLotCampaignPrizeInfoList(ArrayList<LotCampaignPrizeInfo> mLotCampaignPrizeInfoList) {
        this.mLotCampaignPrizeInfoList = mLotCampaignPrizeInfoList;
    }
}
