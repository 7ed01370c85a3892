package sinm.oc.mz.bean.member.io;

/**
 * SSO認証URL連携の入力。
 */
public class SSOAuthUrlCoordinateIVO {

	/** OMNIトークン */
	private String omniToken;
	/** SSOアプリID */
	private String ssoAppId;
	/** アクセスURL */
	private String accessUrl;
	/** state（自由入力） */
	private String state;
	/** UTMパラメータ */
	private String utmParam;

	/**
	 * OMNIトークンを設定します。
	 * 
	 * @param omniToken OMNIトークン
	 */
	public void setOmniToken(String omniToken) {
		this.omniToken = omniToken;
	}

	/**
	 * SSOアプリIDを設定します。
	 * 
	 * @param ssoAppId SSOアプリID
	 */
	public void setSsoAppId(String ssoAppId) {
		this.ssoAppId = ssoAppId;
	}

	/**
	 * アクセスURLを設定します。
	 * 
	 * @param accessUrl アクセスURL
	 */
	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	/**
	 * state（自由入力）を設定します。
	 * 
	 * @param state state（自由入力）
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * UTMパラメータを設定します。
	 * 
	 * @param utmParam UTMパラメータ
	 */
	public void setUtmParam(String utmParam) {
		this.utmParam = utmParam;
	}
}
