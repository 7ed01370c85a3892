/*
 * Wraps the list of BannerCntnsInfo entries that Gson reads from the banner_cntns_info_lst key,
 * extending APIModelBase; the getter hands out the stored list itself, which stays null when the
 * key is absent.
 */
package jp.co.sellalix.app.model.api.response.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

public class BannerContentInfo extends APIModelBase {
    @Expose
    @SerializedName("banner_cntns_info_lst")
    private ArrayList<BannerCntnsInfo> mBannerCntnsInfoLst;

    public ArrayList<BannerCntnsInfo> getBannerCntnsInfoLst() {
        return mBannerCntnsInfoLst;
    }

    public void setBannerCntnsInfoLst(ArrayList<BannerCntnsInfo> bannerCntnsInfoLst) {
        mBannerCntnsInfoLst = bannerCntnsInfoLst;
    }
}
