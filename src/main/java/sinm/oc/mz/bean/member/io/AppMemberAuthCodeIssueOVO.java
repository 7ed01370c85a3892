package sinm.oc.mz.bean.member.io;

/**
 * アプリ会員認証コード発行結果。
 */
public class AppMemberAuthCodeIssueOVO {

	/** 認証アクセスキー */
	private String authAccessKey;
	/** メールアドレス重複フラグ */
	private String mailAddressDuplicationFlg;

	/**
	 * 認証アクセスキーを取得します。
	 * 
	 * @return 認証アクセスキー
	 */
	public String getAuthAccessKey() {
		return authAccessKey;
	}

	/**
	 * メールアドレス重複フラグを取得します。
	 * 
	 * @return メールアドレス重複フラグ
	 */
	public String getMailAddressDuplicationFlg() {
		return mailAddressDuplicationFlg;
	}
}
