/*
 * Holds one prize line, a grade name and a prize name, as Gson reads it from an element of
 * "prize_info_lst". Placing getters between the fields has no effect on parsing.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * キャンペーン情報 キャンペーン賞品情報表示項目
 */
public class LotCampaignPrizeDispInfo {
    /**
     * グレード名
     */
    @Expose
    @SerializedName("grade_name")
    private String mGradeName;

    public String getGradeName() {
        return mGradeName;
    }

    /**
     * 賞品名
     */
    @Expose
    @SerializedName("prize_name")
    private String mPrizeName;

    public String getPrizeName() {
        return mPrizeName;
    }

    public void setGradeName(String mGradeName) {
        this.mGradeName = mGradeName;
    }

    public void setPrizeName(String mPrizeName) {
        this.mPrizeName = mPrizeName;
    }
}
