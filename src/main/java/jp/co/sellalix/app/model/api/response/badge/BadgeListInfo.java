/*
 * Service payload of GetBadgeListResponse, wrapping the badge_get_lst_lst array as a list of
 * BadgeGetInfo. The list is null when the key is absent. Its order is the order received until
 * sortListForShowAchieve reorders it.
 */
package jp.co.sellalix.app.model.api.response.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * バッジリスト情報
 * 
 */
public class BadgeListInfo extends APIModelBase {

    @Expose
    @SerializedName(value = "badge_get_lst_lst")
    private ArrayList<BadgeGetInfo> mBadgeGetLstLst;

    public BadgeListInfo() {
    }

    public ArrayList<BadgeGetInfo> getBadgeGetLstLst() {
        return mBadgeGetLstLst;
    }

    public void setBadgeGetLstLst(ArrayList<BadgeGetInfo> badgeGetLstLst) {
        mBadgeGetLstLst = badgeGetLstLst;
    }
}
