/*
 * Result of the latest omni agreement version lookup: the agreement display URL plus the latest ID
 * member and business app agreement versions, all strings with no setters here.
 */
package sinm.oc.mz.bean.member.io;

/**
 * オムニ利用規約最新バージョン取得結果。
 */
public class OmniLatestAgreementVerReferOVO {

	/** 規約表示URL */
	private String omniAgreementDispUrl;
	/** ID会員規約最新バージョン */
	private String sevenidLatestAgreementVer;
	/** 事業会社アプリ規約最新バージョン */
	private String jigyoCompanyAppNewVer;

	/**
	 * 規約表示URLを取得します。
	 * 
	 * @return 規約表示URL
	 */
	public String getOmniAgreementDispUrl() {
		return omniAgreementDispUrl;
	}

	/**
	 * ID会員規約最新バージョンを取得します。
	 * 
	 * @return ID会員規約最新バージョン
	 */
	public String getSevenidLatestAgreementVer() {
		// Returns null until filled from outside this class.
		return sevenidLatestAgreementVer;
	}

	/**
	 * 事業会社アプリ規約最新バージョンを取得します。
	 * 
	 * @return 事業会社アプリ規約最新バージョン
	 */
	public String getJigyoCompanyAppNewVer() {
		return jigyoCompanyAppNewVer;
	}
}
