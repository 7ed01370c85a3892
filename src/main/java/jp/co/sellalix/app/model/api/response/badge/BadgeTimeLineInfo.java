/*
 * Service payload of GetBadgeTimeLineResponse, holding the badge_time_line_lst array as TimeLine
 * entries. The field and its accessors share their name with BadgeListInfo's list but hold
 * TimeLine entries, not BadgeGetInfo.
 */
package jp.co.sellalix.app.model.api.response.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * バッジ獲得状況時系列リスト情報
 * 
 */
public class BadgeTimeLineInfo extends APIModelBase {

    @Expose
    @SerializedName(value = "badge_time_line_lst")
    private ArrayList<TimeLine> mBadgeGetLstLst;

    public BadgeTimeLineInfo() {
    }

    public ArrayList<TimeLine> getBadgeGetLstLst() {
        return mBadgeGetLstLst;
    }

    public void setBadgeGetLstLst(ArrayList<TimeLine> badgeGetLstLst) {
        mBadgeGetLstLst = badgeGetLstLst;
    }
}
