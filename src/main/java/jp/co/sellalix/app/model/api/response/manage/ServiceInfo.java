/*
 * Holds the service information that GetManageResponse carries as its ResponseModel payload: four
 * strings read from snake_case JSON keys through @Expose and @SerializedName. Nothing is parsed or
 * checked, and the flags stay as text, so callers compare string values.
 */
package jp.co.sellalix.app.model.api.response.manage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**************************************************************************/
/*
	概要		: 管理情報
	備考		: なし
/*************************************************************************/
@SuppressWarnings("unused")
public class ServiceInfo extends APIModelBase {

	/** ID連携区分 */
	@Expose
	@SerializedName("aksk_tying_flg")
	private String mPpTyingFlg;

	/** 共通ID用広域ID */
	@Expose
	@SerializedName("aksk_cmn_id")
	private String mPpCmnId;

	/** 統合連携実施済みフラグ */
	@Expose
	@SerializedName("aksk_renk_same_flg")
	private String mPpRenkSameFlg;

	/** 会員バーコード */
	@Expose
	@SerializedName("mmbr_barcode")
	private String mMbrBarcode;

	/**
	 * Each getter returns the stored value unchanged, which is null when the key was absent from
	 * the JSON.
	 */
	public String getPpTyingFlg() {
		return mPpTyingFlg;
	}

	public String getPpCmnId() {
		return mPpCmnId;
	}

	public String getPpRenkSameFlg() {
		return mPpRenkSameFlg;
	}

	public String getMbrBarcode() {
		return mMbrBarcode;
	}

	/**
	 * Setters overwrite without validation, so a value set here replaces the one parsed from the
	 * response.
	 */
	public void setPpTyingFlg( final String ppTyingFlg ) {
		mPpTyingFlg = ppTyingFlg;
	}

	public void setPpCmnId( final String ppCmnId ) {
		mPpCmnId = ppCmnId;
	}

	public void setPpRenkSameFlg( final String ppRenkSameFlg ) {
		mPpRenkSameFlg = ppRenkSameFlg;
	}

	public void setMbrBarcode( final String mbrBarcode ) {
		mMbrBarcode = mbrBarcode;
	}
}
