/*
 * Carries the ID member agreement state as a consent flag and a nested latest agreement info, in
 * the same shape as the omni agreement info.
 */
package sinm.oc.mz.bean.member;

/**
 * ID会員規約同意情報。
 */
public class SevenidMmbrAgreementInfo {

	/** 会員規約同意フラグ */
	private String memberAgreementflg;
	/** 最新規約情報 */
	private LatestAgreementInfo latestAgreementInfo;

	/**
	 * 会員規約同意フラグを設定します。
	 * 
	 * @param memberAgreementflg 会員規約同意フラグ
	 */
	public void setMemberAgreementflg(String memberAgreementflg) {
		this.memberAgreementflg = memberAgreementflg;
	}

	/**
	 * 最新規約情報を設定します。
	 * 
	 * @param latestAgreementInfo 最新規約情報
	 */
	public void setLatestAgreementInfo(LatestAgreementInfo latestAgreementInfo) {
		// Stores the reference without copying and without a null check.
		this.latestAgreementInfo = latestAgreementInfo;
	}
}
