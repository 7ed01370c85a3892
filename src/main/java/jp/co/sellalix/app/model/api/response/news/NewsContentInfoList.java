/*
 * List response for news content. Gson fills the item list and the previous read timestamp, and
 * each stays null when its key is absent.
 */
package jp.co.sellalix.app.model.api.response.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * お知らせコンテンツ情報モデルのリスト
 */
public class NewsContentInfoList extends APIModelBase {

    /**
     * お知らせコンテンツ情報リスト
     */
    @Expose
    @SerializedName("osrse_cntns_info_lst")
    private ArrayList<NewsContentInfo> mNewsContentInfoLst;

    /**
     * 前回お知らせ一覧既読日時
     */
    @Expose
    @SerializedName("prevs_osrse_lst_read_tmp")
    private String mPrevOsrseLstReadTmp;

    /**
     * Null when osrse_cntns_info_lst is absent.
     */
    public ArrayList<NewsContentInfo> getNewsContentInfoLst() {
        return mNewsContentInfoLst;
    }

    /**
     * Despite the name, returns the raw prevs_osrse_lst_read_tmp string, not a parsed date.
     */
    public String getNewsContentPrevOsrseLstReadTmpDate() {
        return mPrevOsrseLstReadTmp;
    }
}
