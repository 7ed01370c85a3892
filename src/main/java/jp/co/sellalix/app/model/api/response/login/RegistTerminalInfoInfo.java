/*
 * Response body for login registration. It holds a first-login division string and four
 * member-info counters (registration, update, link registration and link update), each mapped from
 * its own JSON key. The two constants give the string values the division field takes, so a caller
 * can compare getFirstLoginKbn() against them instead of writing raw literals.
 */
package jp.co.sellalix.app.model.api.response.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * [APIモデル]
 * 会員IDログイン情報登録APIレスポンスモデル
 * 
 * 
 */
public class RegistTerminalInfoInfo extends APIModelBase {
	
	/**
	 * Calling FIRST_LOGIN_KUBUN_FIRST.equals(getFirstLoginKbn()) treats a null division (key
	 * absent) as not first, rather than throwing.
	 */
	public static final String FIRST_LOGIN_KUBUN_FIRST = "1";
	public static final String FIRST_LOGIN_KUBUN_NOT_FIRST = "0";
	
	/**
	 * 初回ログイン区分<br>
	 * 0: 初回ではない<br>
	 * 1: 初回<br>
	 */
	@Expose
	@SerializedName("first_login_kbn")
	private String mFirstLoginKbn;
	
	/**
	 * 会員情報登録回数
	 */
	@Expose
	@SerializedName("mmbr_infrg_numb")
	private int mMmbrInfrgNumb;
	
	/**
	 * 会員情報更新回数
	 */
	@Expose
	@SerializedName("mmbr_info_upd_numb")
	private int mMmbrInfoUpdNumb;
	
	/**
	 * 会員情報紐付け登録回数
	 */
	@Expose
	@SerializedName("mmbr_info_tying_rgst_numb")
	private int mMmbrInfoTyingRgstNumb;
	
	/**
	 * 会員情報紐付け更新回数
	 */
	@Expose
	@SerializedName("mmbr_info_tying_upd_numb")
	private int mMmbrInfoTyingUpdNumb;

	/**
	 * Returns the string as sent; values other than "0" and "1" are not rejected here.
	 */
	public String getFirstLoginKbn() {
		return mFirstLoginKbn;
	}

	/**
	 * Each counter getter returns 0 when its key is absent, so a missing count and a real zero
	 * cannot be told apart.
	 */
	public int getMmbrInfoTyingRgstNumb() {
		return mMmbrInfoTyingRgstNumb;
	}

	public int getMmbrInfoTyingUpdNumb() {
		return mMmbrInfoTyingUpdNumb;
	}

	public int getMmbrInfoUpdNumb() {
		return mMmbrInfoUpdNumb;
	}

	public int getMmbrInfrgNumb() {
		return mMmbrInfrgNumb;
	}

	/**
	 * Setters store values unchecked; any string can be set as the division, and negative counts
	 * are accepted.
	 */
	public void setFirstLoginKbn(String firstLoginKbn) {
		this.mFirstLoginKbn = firstLoginKbn;
	}

	public void setMmbrInfoTyingRgstNumb(int mmbrInfoTyingRgstNumb) {
		this.mMmbrInfoTyingRgstNumb = mmbrInfoTyingRgstNumb;
	}

	public void setMmbrInfoTyingUpdNumb(int mmbrInfoTyingUpdNumb) {
		this.mMmbrInfoTyingUpdNumb = mmbrInfoTyingUpdNumb;
	}

	public void setMmbrInfoUpdNumb(int mmbrInfoUpdNumb) {
		this.mMmbrInfoUpdNumb = mmbrInfoUpdNumb;
	}

	public void setMmbrInfrgNumb(int mmbrInfrgNumb) {
		this.mMmbrInfrgNumb = mmbrInfrgNumb;
	}
	
}
