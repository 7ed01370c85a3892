/*
 * Service-info payload of the pickup list response, holding the entries parsed from
 * pickup_cntns_info_lst.
 */
package jp.co.sellalix.app.model.api.response.pickup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * ピックアップコンテンツ一覧
 * 
 *
 */
public class PickupContentInfoList extends APIModelBase {

	/**
	 * Gson leaves this null when the key is absent; GetPickupContentListResponse.hasContents
	 * treats a null list and an empty list alike.
	 */
	@Expose
	@SerializedName("pickup_cntns_info_lst")
	private ArrayList<PickupContentInfo> mPickupContentInfoList;

	/**
	 * ピックアップコンテンツ情報リスト
	 * @return
	 */
	public ArrayList<PickupContentInfo> getPickupContentInfoList() {
		return mPickupContentInfoList;
	}

	/**
	 * @param contentInfoList セットする contentInfoList
	 */
	public void setPickupContentInfoList(
			ArrayList<PickupContentInfo> contentInfoList) {
		this.mPickupContentInfoList = contentInfoList;
	}


}
