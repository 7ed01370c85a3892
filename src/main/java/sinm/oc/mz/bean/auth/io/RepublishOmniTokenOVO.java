package sinm.oc.mz.bean.auth.io;

/**
 * OMNIトークン再発行結果。
 */
public class RepublishOmniTokenOVO {

	/** OMNIトークン */
	private String omniToken;

	/**
	 * OMNIトークンを取得します。
	 * 
	 * @return OMNIトークン
	 */
	public String getOmniToken() {
		return omniToken;
	}

	/**
	 * OMNIトークンを設定します。
	 * 
	 * @param omniToken OMNIトークン
	 */
	public void setOmniToken(String omniToken) {
		this.omniToken = omniToken;
	}
}
