package sinm.oc.mz.bean.auth.io;

import sinm.oc.mz.bean.auth.RankAndMileInfo;

/**
 * 対象OP向けアプリ会員ログイン結果。
 */
public class AhAppMemberLoginOVO {

	/** 同意画面表示区分 */
	private String agreementDispDivision;
	/** nanaco番号 */
	private String nanacoNo;
	/** 会員認証パターン番号 */
	private String memberAuthPatternNo;
	/** 会員登録種別 */
	private String memberRegistrationType;
	/** OMNIトークン */
	private String omniToken;
	/** バーコード番号 */
	private String barcodeNo;
	/** 2要素認証済フラグ（ワンタイムキー） */
	private String twoFactorAuthOnetimeKey;
	/** SSO認証URL */
	private String ssoAuthUrl;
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
	 * 会員認証パターン番号を設定します。
	 * 
	 * @param memberAuthPatternNo 会員認証パターン番号
	 */
	public void setMemberAuthPatternNo(String memberAuthPatternNo) {
		this.memberAuthPatternNo = memberAuthPatternNo;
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
	 * 2要素認証済フラグ（ワンタイムキー）を設定します。
	 * 
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 */
	public void setTwoFactorAuthOnetimeKey(String twoFactorAuthOnetimeKey) {
		this.twoFactorAuthOnetimeKey = twoFactorAuthOnetimeKey;
	}

	/**
	 * SSO認証URLを設定します。
	 * 
	 * @param ssoAuthUrl SSO認証URL
	 */
	public void setSsoAuthUrl(String ssoAuthUrl) {
		this.ssoAuthUrl = ssoAuthUrl;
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
