package jp.co.sellalix.app.model.api.response.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**************************************************************************/
/*
	概要		: 利用規約バージョンレスポンス
	備考		: 無し
/*************************************************************************/
@SuppressWarnings("unused")
public class UserRuleVersionInfo extends APIModelBase {

	/** SEJ利用規約バージョン確認結果 */
	@Expose
	@SerializedName("sej_use_rule_ver_cnfrm_reslt")
	private String mSejUseRuleVerCnfrmReslt;

	/** 利用規約バージョン */
	@Expose
	@SerializedName("use_rule_ver")
	private String mUseRuleVer;

	/** SEJ利用規約バージョン確認結果を取得する */
	public String getSejUseRuleVerCnfrmReslt() {
		return mSejUseRuleVerCnfrmReslt;
	}

	/** 利用規約バージョンを取得する */
	public String getUseRuleVer() {
		return mUseRuleVer;
	}


	/** 同意が必要な状態か */
	public boolean isNeedConsent() {
		// Only the exact string "1" means consent is needed. The constant is the receiver of equals,
		// so an unset field is treated as not needing consent.
		return "1".equals(mSejUseRuleVerCnfrmReslt);
	}

	/** SEJ利用規約バージョン確認結果を設定する */
	public void setSejUseRuleVerCnfrmReslt(final String sejUseRuleVerCnfrmReslt) {
		mSejUseRuleVerCnfrmReslt = sejUseRuleVerCnfrmReslt;
	}

	/** 利用規約バージョンを設定する */
	public void setUseRuleVer(final String useRuleVer) {
		mUseRuleVer = useRuleVer;
	}

}
