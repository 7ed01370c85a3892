/*
 * Holds one pickup entry that Gson fills from the keys named in each @SerializedName, with plain
 * getters and setters. GetPickupContentListResponse reads the content type to sort entries into
 * recommendation ("0") and campaign ("1"), and hands whole entries to the request-side newInstance
 * factories.
 */
package jp.co.sellalix.app.model.api.response.pickup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ピックアップコンテンツ情報
 */
public class PickupContentInfo {

	/*
	 * コンテンツID
	 */
	@Expose
	@SerializedName("cntns_id")
	private String mCntnsId;

	/*
	 * コンテンツ本文
	 */
	@Expose
	@SerializedName("cntns_text")
	private String mCntnsText;

	/*
	 * コンテンツタイプ
	 */
	@Expose
	@SerializedName("cntns_type")
	private String mCntnsType;

	/*
	 * レコメンド種別
	 */
	@Expose
	@SerializedName("rcmmndtn_type")
	private String mRcmmdtnType;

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

	public String getCntnsId() {
		return mCntnsId;
	}

	public String getCntnsText() {
		return mCntnsText;
	}

	/**
	 * GetPickupContentListResponse compares this with equals against "0" and "1"; any other value
	 * matches neither, and the entry is skipped there.
	 */
	public String getCntnsType() {
		return mCntnsType;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public String getNextLayoutUrl() {
		return mNextLayoutUrl;
	}

	public String getRcmmdtnType() {
		return mRcmmdtnType;
	}

	public String getSnddatStrTmp() {
		return mSnddatStrTmp;
	}

	/**
	 * This is a primitive int, so an absent yusn_grd leaves 0 rather than null.
	 */
	public int getYusnGrd() {
		return mYusnGrd;
	}

	public void setCntnsId(String mCntnsId) {
		this.mCntnsId = mCntnsId;
	}

	public void setCntnsText(String mCntnsText) {
		this.mCntnsText = mCntnsText;
	}

	/**
	 * Setting a type other than "0" or "1" keeps the entry out of getLastLineInfos.
	 */
	public void setCntnsType(String mCntnsType) {
		this.mCntnsType = mCntnsType;
	}

	public void setImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}

	public void setNextLayoutUrl(String mNextLayoutUrl) {
		this.mNextLayoutUrl = mNextLayoutUrl;
	}

	public void setRcmmdtnType(String mRcmmdtnType) {
		this.mRcmmdtnType = mRcmmdtnType;
	}

	public void setSnddatStrTmp(String mSnddatStrTmp) {
		this.mSnddatStrTmp = mSnddatStrTmp;
	}

	public void setYusnGrd(int mYusnGrd) {
		this.mYusnGrd = mYusnGrd;
	}

}
