/*
 * Holds one recommended entry that Gson fills from the keys named in each @SerializedName. Unlike
 * PickupContentInfo it carries no content type, and GetRecomendContentListResponse passes whole
 * entries to RecommendLstPrevsLstLineInfo.newInstance.
 */
package jp.co.sellalix.app.model.api.response.pickup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * お勧めコンテンツ情報
 */
public class RecomendContentInfo {

	/*
	 * 画像URL
	 */
	@Expose
	@SerializedName("img_url")
	private String mImgUrl;

	/*
	 * 転送先URL
	 */
	@Expose
	@SerializedName("nextlayout_url")
	private String mNextLayoutUrl;

	/*
	 * レコメンドID
	 */
	@Expose
	@SerializedName("rcmmndtn_id")
	private String mRcmmndtnId;

	/*
	 * おすすめ文言
	 */
	@Expose
	@SerializedName("rcmmndtn_text")
	private String mRcmmndtnText;

	/*
	 * おすすめ種別
	 */
	@Expose
	@SerializedName("rcmmndtn_type")
	private String mRcmmndtnType;

	/*
	 * 配信開始
	 */
	@Expose
	@SerializedName("snddat_str_tmp")
	private String mSnddatStrTmp;

	/*
	 * 優先順位
	 */
	@Expose
	@SerializedName("yusn_grd")
	private int mYusnGrd;

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getNextLayoutUrl() {
		return mNextLayoutUrl;
	}

	/**
	 * No setter exists for this field or for rcmmndtn_type, so both are filled only by
	 * deserialization.
	 */
	public String getRcmmdtnText() {
		return mRcmmndtnText;
	}

	public String getRcmmndtnId() {
		return mRcmmndtnId;
	}

	public String getRcmmndtnType() {
		return mRcmmndtnType;
	}

	public String getSnddatStrTmp() {
		return mSnddatStrTmp;
	}

	/**
	 * This is a primitive int, so an absent yusn_grd reads as 0.
	 */
	public int getYusnGrd() {
		return mYusnGrd;
	}

	public void setImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}

	public void setNextLayoutUrl(String mNextLayoutUrl) {
		this.mNextLayoutUrl = mNextLayoutUrl;
	}

	public void setRcmmndtnId(String mRcmmdtnId) {
		this.mRcmmndtnId = mRcmmdtnId;
	}

	public void setSnddatStrTmp(String mSnddatStrTmp) {
		this.mSnddatStrTmp = mSnddatStrTmp;
	}

	public void setYusnGrd(int mYusnGrd) {
		this.mYusnGrd = mYusnGrd;
	}

}
