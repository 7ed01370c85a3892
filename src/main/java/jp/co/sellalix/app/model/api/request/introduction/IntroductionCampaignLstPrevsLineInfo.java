/*
 * Carries a campaign end value and a campaign id for a request, written by Gson under
 * lottery_trgt_sya_slct_end_tmp and lottery_campaign_id. It can be built by copying both values
 * from an IntroductionCampaignInfo response object.
 */
package jp.co.sellalix.app.model.api.request.introduction;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.introduction.IntroductionCampaignInfo;

public class IntroductionCampaignLstPrevsLineInfo {

    @SerializedName("lottery_trgt_sya_slct_end_tmp")
    private String end;
    @SerializedName("lottery_campaign_id")
    private String id;

    public IntroductionCampaignLstPrevsLineInfo(IntroductionCampaignInfo info) {
        // A null info leaves both fields null instead of throwing.
        if (info == null) return;
        end = info.getEnd();
        id = info.getId();
    }

    public String getLotCampaignEndTmp() {
        return end;
    }

    public String getLotCampaignId() {
        return id;
    }

    public void setLotCampaignEndTmp(String end) {
        this.end = end;
    }

    public void setLotCampaignId(String id) {
        this.id = id;
    }
}
