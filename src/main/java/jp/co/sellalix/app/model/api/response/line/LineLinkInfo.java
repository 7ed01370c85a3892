/*
 * Response body for whether a member has linked LINE friend information. It holds the single
 * string "kaijo_skbt_flg" exactly as the server sent it.
 */
package jp.co.sellalix.app.model.api.response.line;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * [APIモデル]
 * 「会員ID」から、当人がLINEの友達情報紐付け登録しているか否かを判別する際のレスポンス用モデル
 * 
 * 
 */

public class LineLinkInfo extends APIModelBase {

	@Expose
	@SerializedName("kaijo_skbt_flg")
	private String _kaijo_skbt_flg;

	/**
	 * Returns null when the key was absent; the value is not checked here.
	 */
	public String getKaijo_skbt_flg() {
		return _kaijo_skbt_flg;
	}
}
