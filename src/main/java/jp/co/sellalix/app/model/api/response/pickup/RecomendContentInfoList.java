/*
 * Service-info payload of the recommended content list response, holding the entries parsed from
 * rcmmndtn_cntns_info_lst.
 */
package jp.co.sellalix.app.model.api.response.pickup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * おすすめコンテンツ一覧
 *
 *
 */
public class RecomendContentInfoList extends APIModelBase {

	/**
	 * Gson leaves this null when the key is absent; GetRecomendContentListResponse.hasContents
	 * treats a null list and an empty list alike, so it reports no contents.
	 */
	@Expose
	@SerializedName("rcmmndtn_cntns_info_lst")
	private ArrayList<RecomendContentInfo> mRecomendContentInfoList;

	/**
	 * おすすめコンテンツ情報リスト
	 * @return
	 */
	public ArrayList<RecomendContentInfo> getRecomendContentInfoList() {
		return mRecomendContentInfoList;
	}

	/**
	 * @param recomendContentInfoList セットする recomendContentInfoList
	 */
	public void setRecomendContentInfoList(ArrayList<RecomendContentInfo> recomendContentInfoList) {
		this.mRecomendContentInfoList = recomendContentInfoList;
	}


}
