package sinm.oc.mz.bean.member.io;

/**
 * アプリ会員認証コード確認の入力。
 */
public class AppMemberAuthCodeCheckIVO {

	/** 認証アクセスキー */
	private String authAccessKey;
	/** 認証コード */
	private String authCode;

	/**
	 * 認証アクセスキーを設定します。
	 * 
	 * @param authAccessKey 認証アクセスキー
	 */
	public void setAuthAccessKey(String authAccessKey) {
		this.authAccessKey = authAccessKey;
	}

	/**
	 * 認証コードを設定します。
	 * 
	 * @param authCode 認証コード
	 */
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
}
