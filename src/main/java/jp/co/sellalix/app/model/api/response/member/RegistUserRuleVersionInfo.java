/*
 * Carries three int counts from the response that RegistUserRuleVersionResponse wraps. The class
 * is package-private, so only code in this package can name the type.
 */
package jp.co.sellalix.app.model.api.response.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**************************************************************************/
/*
	概要		: 利用規約同意情報レスポンス
	備考		: 無し
/*************************************************************************/
@SuppressWarnings("unused")
class RegistUserRuleVersionInfo extends APIModelBase {

	/** 会員情報登録件数 */
	@Expose
	@SerializedName("mmbr_infrg_numb")
	private int mMmbrInfrgNumb;

	/**  会員情報紐づけ登録件数 */
	@Expose
	@SerializedName("mmbr_info_tying_rgst_numb")
	private int mMmbrInfoTyingRgstNumb;

	/**  会員情報紐づけ更新件数 */
	@Expose
	@SerializedName("mmbr_info_tying_upd_numb")
	private int mMmbrInfoTyingUpdNumb;

	/** 会員情報登録件数 */
	public int getMmbrInfrgNumb() {
		// The counts are primitive ints, so a key missing from the JSON leaves 0, which reads the
		// same as a reported zero.
		return mMmbrInfrgNumb;
	}

	/** 会員情報紐づけ登録件数 */
	public int getMmbrInfoTyingRgstNumb() {
		return mMmbrInfoTyingRgstNumb;
	}

	/** 会員情報紐づけ更新件数 */
	public int getMmbrInfoTyingUpdNumb() {
		return mMmbrInfoTyingUpdNumb;
	}

	/** 会員情報登録件数 */
	public void setMmbrInfrgNumb(final int mmbrInfrgNumb) {
		// Setters store the given count as it is; negative values are not rejected.
		mMmbrInfrgNumb = mmbrInfrgNumb;
	}

	/** 会員別情報紐づけ登録件数 */
	public void setMmbrInfoTyingRgstNumb(final int mmbrInfokTyingRgstNumb) {
		mMmbrInfoTyingRgstNumb = mmbrInfokTyingRgstNumb;
	}

	/** 会員別情報紐づけ更新件数 */
	public void setMmbrInfoTyingUpdNumb(final int mmbrInfokTyingUpdNumb) {
		mMmbrInfoTyingUpdNumb = mmbrInfokTyingUpdNumb;
	}
}
