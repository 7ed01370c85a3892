package sinm.oc.mz.bean.member.io;

/**
 * オムニ利用規約最新バージョン取得の入力。
 */
public class OmniLatestAgreementVerReferIVO {

	/** 会員登録種別 */
	private String mmbrRgstType;
	/** 会員認証パターン番号 */
	private String memberAuthPatternNo;

	/**
	 * 会員登録種別を設定します。
	 * 
	 * @param mmbrRgstType 会員登録種別
	 */
	public void setMmbrRgstType(String mmbrRgstType) {
		this.mmbrRgstType = mmbrRgstType;
	}

	/**
	 * 会員認証パターン番号を設定します。
	 * 
	 * @param memberAuthPatternNo 会員認証パターン番号
	 */
	public void setMemberAuthPatternNo(String memberAuthPatternNo) {
		this.memberAuthPatternNo = memberAuthPatternNo;
	}
}
