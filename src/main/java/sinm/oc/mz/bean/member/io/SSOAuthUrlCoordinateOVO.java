package sinm.oc.mz.bean.member.io;

/**
 * SSO認証URL連携結果。
 */
public class SSOAuthUrlCoordinateOVO {

	/** SSO認証URL */
	private String ssoAuthUrl;

	/**
	 * SSO認証URLを取得します。
	 * 
	 * @return SSO認証URL
	 */
	public String getSsoAuthUrl() {
		return ssoAuthUrl;
	}
}
