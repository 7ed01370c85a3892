package sinm.oc.mz.bean.member.io;

/**
 * 会員登録種別取得の入力。
 */
public class MemberRegistrationTypeReferIVO {

	/** メールアドレス */
	private String mailAddress;

	/**
	 * メールアドレスを設定します。
	 * 
	 * @param mailAddress メールアドレス
	 */
	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}
}
