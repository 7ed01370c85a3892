/*
 * Holds the payload of GetLotTargetListResponse: the campaigns the user is targeted for, as
 * LotTargetDispInfo items, with a total sent by the server. Gson fills both fields from their
 * keys, and the accessors just read or swap them.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * 対象のキャンペーン情報一覧
 */
public class HoldLotTargetCampaignInfo extends APIModelBase {
    @Expose
    @SerializedName("lottery_trgt_top_lst_lst")
    private ArrayList<LotTargetDispInfo> mLotTargetTopLstLst;

    /**
     * Stays 0 when "ttl_numb" is missing.
     */
    @Expose
    @SerializedName("ttl_numb")
    private int mTotalNum;

    public ArrayList<LotTargetDispInfo> getLotTargetTopList() {
        return mLotTargetTopLstLst;
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    public void setLotTargetTopList(ArrayList<LotTargetDispInfo> mLotTargetDispInfos) {
        this.mLotTargetTopLstLst = mLotTargetDispInfos;
    }

    public void setTotalNum(int mTotalNum) {
        this.mTotalNum = mTotalNum;
    }
}
