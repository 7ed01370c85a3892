package sinm.oc.mz.bean.member;

/**
 * ID会員マスタ情報。
 */
public class SevenAndIdMstInfo {

	/** ID */
	private String sevenAndId;
	/** パスワード */
	private String password;
	/** ID区分 */
	private String sevenAndIdDivision;

	/**
	 * IDを取得します。
	 * 
	 * @return ID
	 */
	public String getSevenAndId() {
		return sevenAndId;
	}

	/**
	 * IDを設定します。
	 * 
	 * @param sevenAndId ID
	 */
	public void setSevenAndId(String sevenAndId) {
		this.sevenAndId = sevenAndId;
	}

	/**
	 * パスワードを取得します。
	 * 
	 * @return パスワード
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * パスワードを設定します。
	 * 
	 * @param password パスワード
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * ID区分を設定します。
	 * 
	 * @param sevenAndIdDivision ID区分
	 */
	public void setSevenAndIdDivision(String sevenAndIdDivision) {
		this.sevenAndIdDivision = sevenAndIdDivision;
	}
}
