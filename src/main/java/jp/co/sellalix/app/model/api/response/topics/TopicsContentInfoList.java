/*
 * Wraps the array under topix_cntns_info_lst as an APIModelBase payload for the topics content
 * response. Gson fills the list, which stays null, not empty, when that key is absent.
 */
package jp.co.sellalix.app.model.api.response.topics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * トピックスコンテンツ情報モデルのリスト
 */
public class TopicsContentInfoList extends APIModelBase {

    /**
     * トピックスコンテンツ情報リスト
     */
    @Expose
    @SerializedName("topix_cntns_info_lst")
    private ArrayList<TopicsContentInfo> mTopicsContentInfoLst;

    /**
     * Returns the held list itself, so callers that modify it change this model.
     */
    public ArrayList<TopicsContentInfo> getTopicsContentInfoLst() {
        return mTopicsContentInfoLst;
    }

    public void setTopicsContentInfoLst(final ArrayList<TopicsContentInfo> topicsContentInfoLst) {
        this.mTopicsContentInfoLst = topicsContentInfoLst;
    }
}
