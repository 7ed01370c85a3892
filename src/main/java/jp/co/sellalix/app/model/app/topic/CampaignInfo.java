/*
 * Turns campaign response entries into app-side campaign models, keeping only those whose send
 * timestamp is already in the past. The kept models are then sorted ascending by yusnGrd through
 * CampaignInfoComparator. All accessors return stored values as they are, except getCampaignText,
 * which maps null to an empty string.
 */
package jp.co.sellalix.app.model.app.topic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.sellalix.app.model.api.response.campaign.CampaignCntnsInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

public class CampaignInfo extends AppModelBase {

    private String mCampaignId;
    private String mImgUrl;
    private int mYusnGrd;
    private String mCampaignText;
    private String mNextlayoutUrl;
    private String mSnddatStrTmp;


    public static List<CampaignInfo> getCampaignInfoList(ArrayList<CampaignCntnsInfo> campaignCntnsInfo){

        // The current time is captured once, so every entry is compared against the same moment.
        Date nowDate = new Date();
        List<CampaignInfo> campaignInfoList = new ArrayList<>();

        for(int index=0; index < campaignCntnsInfo.size(); index ++){
            CampaignCntnsInfo data = campaignCntnsInfo.get(index);

            // Compares two strings lexically, which matches time order only when the stored value
            // uses the same zero-padded yyyy/MM/dd HH:mm:ss layout as the formatted current time.
            // An entry whose timestamp equals the current second is dropped, because the test is
            // strictly less than zero. A null timestamp throws.
            if (data.getSnddatStrTmp().compareTo(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(nowDate)) < 0){
                CampaignInfo campaignInfo = new CampaignInfo();

                campaignInfo.setCampaignId(data.getCampaignId());
                campaignInfo.setImgUrl(data.getImgUrl());
                campaignInfo.setCampaignText(data.getCampaignText());
                campaignInfo.setNextlayoutUrl(data.getNextlayoutUrl());
                campaignInfo.setYusnGrd(data.getYusnGrd());
                campaignInfo.setSnddatStrTmp(data.getSnddatStrTmp());

                campaignInfoList.add(campaignInfo);
            }
        }

        // 優先順でソート
        Collections.sort(campaignInfoList, new CampaignInfoComparator());

        // Collections.sort is stable, so campaigns with equal yusnGrd keep their input order.
        return campaignInfoList;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    public String getCampaignText() {
        // Null becomes an empty string, unlike the other getters, which can return null.
        return mCampaignText != null ? mCampaignText : "";
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getNextlayoutUrl() {
        return mNextlayoutUrl;
    }

    public String getSnddatStrTmp() {
        return mSnddatStrTmp;
    }

    public int getYusnGrd() {
        return mYusnGrd;
    }

    public void setCampaignId(String campaignId) {
        mCampaignId = campaignId;
    }

    public void setCampaignText(String campaignText) {
        mCampaignText = campaignText;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setNextlayoutUrl(String nextlayoutUrl) {
        mNextlayoutUrl = nextlayoutUrl;
    }

    public void setSnddatStrTmp(String snddatStrTmp) {
        mSnddatStrTmp = snddatStrTmp;
    }

    public void setYusnGrd(int yusnGrd) {
        mYusnGrd = yusnGrd;
    }

}
