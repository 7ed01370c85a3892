package sinm.oc.mz.bean.member.io;

/**
 * 会員登録種別取得結果。
 */
public class MemberRegistrationTypeReferOVO {

	/** 会員登録種別 */
	private String memberRegistrationType;
	/** ワンタイムアクセスキー */
	private String oneTimeAccessKey;

	/**
	 * 会員登録種別を取得します。
	 * 
	 * @return 会員登録種別
	 */
	public String getMemberRegistrationType() {
		return memberRegistrationType;
	}

	/**
	 * ワンタイムアクセスキーを取得します。
	 * 
	 * @return ワンタイムアクセスキー
	 */
	public String getOneTimeAccessKey() {
		return oneTimeAccessKey;
	}
}
