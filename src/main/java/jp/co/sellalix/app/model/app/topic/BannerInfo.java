/*
 * Converts banner response entries into app-side banner models that each hold an image URL and a
 * next-layout URL. getBannerInfoList is an instance method, but it builds new objects and leaves
 * the receiver untouched, so any instance can act as the factory.
 */
package jp.co.sellalix.app.model.app.topic;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.model.api.response.banner.BannerCntnsInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

public class BannerInfo extends AppModelBase {

    private String mImgUrl;
    private String mNextlayoutUrl;



    /**
     * Copies entries in input order. An empty input gives an empty list, and a null input throws
     * when size() is called.
     */
    public List<BannerInfo> getBannerInfoList(ArrayList<BannerCntnsInfo> bannerCntnsInfo){

        List<BannerInfo> bannerInfoList = new ArrayList<>();

        for(int index = 0; index < bannerCntnsInfo.size(); index ++){

            BannerCntnsInfo push = bannerCntnsInfo.get(index);
            BannerInfo bannerInfo = new BannerInfo();

            bannerInfo.setImgUrl(push.getImgUrl());
            bannerInfo.setNextlayoutUrl(push.getNextlayoutUrl());

            bannerInfoList.add(bannerInfo);
        }

        return bannerInfoList;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getNextlayoutUrl() {
        return mNextlayoutUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setNextlayoutUrl(String nextlayoutUrl) {
        mNextlayoutUrl = nextlayoutUrl;
    }


}
