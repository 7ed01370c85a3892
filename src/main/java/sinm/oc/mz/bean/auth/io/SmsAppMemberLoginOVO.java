package sinm.oc.mz.bean.auth.io;

/**
 * SMS認証アプリ会員ログイン結果。
 */
public class SmsAppMemberLoginOVO {

	/** OMNIトークン */
	private String omniToken;

	/**
	 * OMNIトークンを設定します。
	 * 
	 * @param omniToken OMNIトークン
	 */
	public void setOmniToken(String omniToken) {
		this.omniToken = omniToken;
	}
}
