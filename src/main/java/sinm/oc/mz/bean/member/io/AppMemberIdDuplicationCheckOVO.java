package sinm.oc.mz.bean.member.io;

/**
 * アプリ会員ID重複確認結果。
 */
public class AppMemberIdDuplicationCheckOVO {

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
