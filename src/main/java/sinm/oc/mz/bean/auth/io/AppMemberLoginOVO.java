package sinm.oc.mz.bean.auth.io;

import sinm.oc.mz.bean.auth.RankAndMileInfo;

/**
 * アプリ会員ログイン結果。
 */
public class AppMemberLoginOVO {

	/** 同意画面表示区分 */
	private String agreementDispDivision;
	/** nanaco番号 */
	private String nanacoNo;
	/** nanaco種別 */
	private String nanacoType;
	/** 会員登録種別 */
	private String memberRegistrationType;
	/** OMNIトークン */
	private String omniToken;
	/** バーコード番号 */
	private String barcodeNo;
	/** ランク・マイル情報 */
	private RankAndMileInfo rankAndMileInfo;

	/**
	 * 同意画面表示区分を設定します。
	 * 
	 * @param agreementDispDivision 同意画面表示区分
	 */
	public void setAgreementDispDivision(String agreementDispDivision) {
		this.agreementDispDivision = agreementDispDivision;
	}

	/**
	 * nanaco番号を設定します。
	 * 
	 * @param nanacoNo nanaco番号
	 */
	public void setNanacoNo(String nanacoNo) {
		this.nanacoNo = nanacoNo;
	}

	/**
	 * nanaco種別を設定します。
	 * 
	 * @param nanacoType nanaco種別
	 */
	public void setNanacoType(String nanacoType) {
		this.nanacoType = nanacoType;
	}

	/**
	 * 会員登録種別を取得します。
	 * 
	 * @return 会員登録種別
	 */
	public String getMemberRegistrationType() {
		return memberRegistrationType;
	}

	/**
	 * 会員登録種別を設定します。
	 * 
	 * @param memberRegistrationType 会員登録種別
	 */
	public void setMemberRegistrationType(String memberRegistrationType) {
		this.memberRegistrationType = memberRegistrationType;
	}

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

	/**
	 * バーコード番号を設定します。
	 * 
	 * @param barcodeNo バーコード番号
	 */
	public void setBarcodeNo(String barcodeNo) {
		this.barcodeNo = barcodeNo;
	}

	/**
	 * ランク・マイル情報を設定します。
	 * 
	 * @param rankAndMileInfo ランク・マイル情報
	 */
	public void setRankAndMileInfo(RankAndMileInfo rankAndMileInfo) {
		this.rankAndMileInfo = rankAndMileInfo;
	}
}
