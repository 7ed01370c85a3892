/*
 * Holds one campaign's detail block as Gson parses it from the nested object that
 * LotCampaignSsiDispInfo wraps. Every scalar, including counts and timestamps, is kept as the raw
 * JSON string, so any parsing or formatting happens in the caller. A field whose key is missing
 * stays null. The accessors read or replace the references with no checks or copies.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * キャンペーン情報 キャンペーン詳細表示
 */
public class LotCampaignDetailDispInfo extends APIModelBase {
    /**
     * キャンペーン名
     */
    @Expose
    @SerializedName("lottery_campaign_name")
    private String mLotCampaignName;

    /**
     * キャンペーン説明文
     */
    @Expose
    @SerializedName("ssi_expln")
    private String mLotCampaignExplain;

    /**
     * キャンペーン対象者選定開始日時
     */
    @Expose
    @SerializedName("lottery_trgt_sya_slct_str_tmp")
    private String mLotCampaignStrTmp;

    /**
     * キャンペーン対象者選定終了日時
     */
    @Expose
    @SerializedName("lottery_trgt_sya_slct_end_tmp")
    private String mLotCampaignEndTmp;

    /**
     * 抽選申込受付終了日時
     */
    @Expose
    @SerializedName("lottery_entry_end_tmp")
    private String mLotEntryEndTmp;

    /**
     * 抽選種別
     */
    @Expose
    @SerializedName("lottery_type")
    private String mLotType;

    /**
     * ゲージ表示数
     */
    @Expose
    @SerializedName("lottery_campaign_gauge_disp_num")
    private String mGaugeNum;

    /**
     * 達成数
     */
    @Expose
    @SerializedName("realized_num")
    private String mRealizedNum;

    /**
     *  賞品一覧
     */
    @Expose
    @SerializedName("prize_info_lst")
    private ArrayList<LotCampaignPrizeDispInfo> mLotCampaignPrizeDispInfos;

    /**
     * Gauge count as text; parse it and getRealizedNum before comparing them, since string order
     * puts "10" before "9".
     */
    public String getGaugeNum() {
        return mGaugeNum;
    }

    public String getLotCampaignEndTmp() {
        return mLotCampaignEndTmp;
    }

    public String getLotCampaignExplain() {
        return mLotCampaignExplain;
    }

    public String getLotCampaignName() {
        return mLotCampaignName;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object; it is null when
     * "prize_info_lst" is absent, so check for null before iterating.
     */
    public ArrayList<LotCampaignPrizeDispInfo> getLotCampaignPrizeDispInfos() {
        return mLotCampaignPrizeDispInfos;
    }

    public String getLotCampaignStrTmp() {
        return mLotCampaignStrTmp;
    }

    /**
     * The entry deadline comes from a separate key from the selection end time at
     * getLotCampaignEndTmp, so the two values can differ.
     */
    public String getLotEntryEndTmp() {
        return mLotEntryEndTmp;
    }

    /**
     * Lottery type is an unparsed code string, and no values are checked here.
     */
    public String getLotType() {
        return mLotType;
    }

    public String getRealizedNum() {
        return mRealizedNum;
    }

    public void setGaugeNum(String mGaugeNum) {
        this.mGaugeNum = mGaugeNum;
    }

    public void setLotCampaignEndTmp(String mLotCampaignEndTmp) {
        this.mLotCampaignEndTmp = mLotCampaignEndTmp;
    }

    public void setLotCampaignExplain(String mLotCampaignExplain) {
        this.mLotCampaignExplain = mLotCampaignExplain;
    }

    public void setLotCampaignName(String mLotCampaignName) {
        this.mLotCampaignName = mLotCampaignName;
    }

    public void setLotCampaignPrizeDispInfos(ArrayList<LotCampaignPrizeDispInfo> mLotCampaignPrizeDispInfos) {
        this.mLotCampaignPrizeDispInfos = mLotCampaignPrizeDispInfos;
    }

    public void setLotCampaignStrTmp(String mLotCampaignStrTmp) {
        this.mLotCampaignStrTmp = mLotCampaignStrTmp;
    }

    public void setLotEntryEndTmp(String mLotEntryEndTmp) {
        this.mLotEntryEndTmp = mLotEntryEndTmp;
    }

    public void setLotType(String mLotType) {
        this.mLotType = mLotType;
    }

    public void setRealizedNum(String mRealizedNum) {
        this.mRealizedNum = mRealizedNum;
    }
}
