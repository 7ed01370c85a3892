package sinm.oc.mz.bean.member;

/**
 * 最新規約情報。
 */
public class LatestAgreementInfo {

	/** 顧客規約バージョン */
	private String customerAgreementVer;
	/** 表示規約バージョン */
	private String displayAgreementVer;
	/** 再同意要否 */
	private String reAgreement;
	/** 適用開始日 */
	private String startDate;

	/**
	 * 顧客規約バージョンを設定します。
	 * 
	 * @param customerAgreementVer 顧客規約バージョン
	 */
	public void setCustomerAgreementVer(String customerAgreementVer) {
		this.customerAgreementVer = customerAgreementVer;
	}

	/**
	 * 表示規約バージョンを設定します。
	 * 
	 * @param displayAgreementVer 表示規約バージョン
	 */
	public void setDisplayAgreementVer(String displayAgreementVer) {
		this.displayAgreementVer = displayAgreementVer;
	}

	/**
	 * 再同意要否を設定します。
	 * 
	 * @param reAgreement 再同意要否
	 */
	public void setReAgreement(String reAgreement) {
		this.reAgreement = reAgreement;
	}

	/**
	 * 適用開始日を設定します。
	 * 
	 * @param startDate 適用開始日
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
}
