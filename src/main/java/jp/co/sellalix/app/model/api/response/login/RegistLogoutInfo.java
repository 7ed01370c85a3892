/*
 * Response body for logout registration. It carries one counter, the member-info linking update
 * count, read from "mmbr_info_tying_upd_numb".
 */
package jp.co.sellalix.app.model.api.response.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * [APIモデル]
 * 会員IDログアウト情報登録APIレスポンスモデル
 * 
 * 
 */
public class RegistLogoutInfo extends APIModelBase {
	
	/**
	 * 会員情報紐付け更新回数
	 */
	@Expose
	@SerializedName("mmbr_info_tying_upd_numb")
	private int mMmbrInfoTyingUpdNumb;

	/**
	 * Returns 0 when the key is missing, because Gson leaves the primitive int at its default.
	 */
	public int getMmbrInfoTyingUpdNumb() {
		return mMmbrInfoTyingUpdNumb;
	}

	public void setMmbrInfoTyingUpdNumb(int mmbrInfoTyingUpdNumb) {
		this.mMmbrInfoTyingUpdNumb = mmbrInfoTyingUpdNumb;
	}
	
}
