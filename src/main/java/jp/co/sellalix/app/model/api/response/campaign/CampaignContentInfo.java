/*
 * Wraps the list of CampaignCntnsInfo entries that Gson reads from the campaign_cntns_info_lst
 * key, extending APIModelBase; the getter hands out the stored list itself, which stays null when
 * the key is absent.
 */
package jp.co.sellalix.app.model.api.response.campaign;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

public class CampaignContentInfo extends APIModelBase {
    @Expose
    @SerializedName("campaign_cntns_info_lst")
    private ArrayList<CampaignCntnsInfo> mCampaignCntnsInfoLst;

    public ArrayList<CampaignCntnsInfo> getCampaignCntnsInfoLst() {
        return mCampaignCntnsInfoLst;
    }

    public void setCampaignCntnsInfoLst(ArrayList<CampaignCntnsInfo> campaignCntnsInfoLst) {
        mCampaignCntnsInfoLst = campaignCntnsInfoLst;
    }
}
