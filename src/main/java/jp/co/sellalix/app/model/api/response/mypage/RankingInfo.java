/*
 * Carries the category code and default user category for a product-ranking top entry. Both are
 * strings with getters and no setters, so they stay as parsed.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: 商品ランキングTOP情報取得レスポンス
	備考		: なし
/*************************************************************************/
@SuppressWarnings("unused")
public class RankingInfo {

	/**
	 * カテゴリコード
	 */
	@Expose
	@SerializedName("ctgry_cd")
	private String mCategoryCd;

	/**
	 * デフォルト利用者区分
	 */
	@Expose
	@SerializedName("dflt_usr_kbn")
	private String mDefaultUsrKbn;

	/**
	 * カテゴリコードを取得する
	 *
	 * @return mCategoryCd 取得したカテゴリコード
	 */
	public String getCategoryCd() {
		// Returns null when ctgry_cd is missing from the JSON.
		return mCategoryCd;
	}

	/**
	 * デフォルト利用者区分を取得する
	 *
	 * @return mDefaultUsrKbn 取得したデフォルト利用者区分
	 */
	public String getDefaultUsrKbn() {
		return mDefaultUsrKbn;
	}
}
