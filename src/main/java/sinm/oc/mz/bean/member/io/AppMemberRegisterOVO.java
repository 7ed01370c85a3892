package sinm.oc.mz.bean.member.io;

/**
 * アプリ会員登録結果。
 */
public class AppMemberRegisterOVO {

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
}
