package sinm.oc.mz.bean.member;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 会員基本情報。
 */
public class MemberBasicInfo {

	/** ログインID区分 */
	private String loginIdDivision;
	/** メールアドレス1 */
	private String mailAddress1;
	/** 性別区分 */
	private String sexDivision;
	/** 生年月日 */
	private Date birthday;
	/** ID会員規約バージョン */
	private String sevenidMmbrAgreementVer;
	/** 会員登録種別 */
	private String mmbrRgstType;
	/** 会員ステータス区分 */
	private String memberStsDivision;
	/** 姓 */
	private String lastName;
	/** 名 */
	private String firstName;
	/** 姓（カナ） */
	private String lastNameKana;
	/** 名（カナ） */
	private String firstNameKana;
	/** 認証電話番号 */
	private String authTelno;
	/** ログイン2要素認証要否フラグ */
	private String loginTwoFactorAuthRequiredFlg;
	/** 住所コード1 */
	private String addressCd1;
	/** 住所（都道府県） */
	private String addressPrefectures;
	/** 住所（市区郡） */
	private String addressCity;
	/** 住所（町村・大字） */
	private String addressCityOaza;
	/** 住所（丁目・番地） */
	private String addressCityBlock;
	/** 住所（番地・号） */
	private String addressHouseNum;
	/** 住所（建物名） */
	private String addressApartment;
	/** 電話番号1（市外局番） */
	private String telNo1First;
	/** 電話番号1（市内局番） */
	private String telNo1Middle;
	/** 電話番号1（加入者番号） */
	private String telNo1Last;
	/** 関連テーブル更新日時 */
	private Timestamp relationTblUpdateDT;

	/**
	 * ログインID区分を取得します。
	 * 
	 * @return ログインID区分
	 */
	public String getLoginIdDivision() {
		return loginIdDivision;
	}

	/**
	 * ログインID区分を設定します。
	 * 
	 * @param loginIdDivision ログインID区分
	 */
	public void setLoginIdDivision(String loginIdDivision) {
		this.loginIdDivision = loginIdDivision;
	}

	/**
	 * メールアドレス1を取得します。
	 * 
	 * @return メールアドレス1
	 */
	public String getMailAddress1() {
		return mailAddress1;
	}

	/**
	 * メールアドレス1を設定します。
	 * 
	 * @param mailAddress1 メールアドレス1
	 */
	public void setMailAddress1(String mailAddress1) {
		this.mailAddress1 = mailAddress1;
	}

	/**
	 * 性別区分を取得します。
	 * 
	 * @return 性別区分
	 */
	public String getSexDivision() {
		return sexDivision;
	}

	/**
	 * 性別区分を設定します。
	 * 
	 * @param sexDivision 性別区分
	 */
	public void setSexDivision(String sexDivision) {
		this.sexDivision = sexDivision;
	}

	/**
	 * 生年月日を取得します。
	 * 
	 * @return 生年月日
	 */
	public Date getBirthday() {
		return birthday;
	}

	/**
	 * 生年月日を設定します。
	 * 
	 * @param birthday 生年月日
	 */
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * ID会員規約バージョンを設定します。
	 * 
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 */
	public void setSevenidMmbrAgreementVer(String sevenidMmbrAgreementVer) {
		this.sevenidMmbrAgreementVer = sevenidMmbrAgreementVer;
	}

	/**
	 * 会員登録種別を取得します。
	 * 
	 * @return 会員登録種別
	 */
	public String getMmbrRgstType() {
		return mmbrRgstType;
	}

	/**
	 * 会員ステータス区分を取得します。
	 * 
	 * @return 会員ステータス区分
	 */
	public String getMemberStsDivision() {
		return memberStsDivision;
	}

	/**
	 * 姓を取得します。
	 * 
	 * @return 姓
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * 名を取得します。
	 * 
	 * @return 名
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * 姓（カナ）を取得します。
	 * 
	 * @return 姓（カナ）
	 */
	public String getLastNameKana() {
		return lastNameKana;
	}

	/**
	 * 名（カナ）を取得します。
	 * 
	 * @return 名（カナ）
	 */
	public String getFirstNameKana() {
		return firstNameKana;
	}

	/**
	 * 認証電話番号を取得します。
	 * 
	 * @return 認証電話番号
	 */
	public String getAuthTelno() {
		return authTelno;
	}

	/**
	 * ログイン2要素認証要否フラグを取得します。
	 * 
	 * @return ログイン2要素認証要否フラグ
	 */
	public String getLoginTwoFactorAuthRequiredFlg() {
		return loginTwoFactorAuthRequiredFlg;
	}

	/**
	 * 住所コード1を取得します。
	 * 
	 * @return 住所コード1
	 */
	public String getAddressCd1() {
		return addressCd1;
	}

	/**
	 * 住所（都道府県）を取得します。
	 * 
	 * @return 住所（都道府県）
	 */
	public String getAddressPrefectures() {
		return addressPrefectures;
	}

	/**
	 * 住所（市区郡）を取得します。
	 * 
	 * @return 住所（市区郡）
	 */
	public String getAddressCity() {
		return addressCity;
	}

	/**
	 * 住所（町村・大字）を取得します。
	 * 
	 * @return 住所（町村・大字）
	 */
	public String getAddressCityOaza() {
		return addressCityOaza;
	}

	/**
	 * 住所（丁目・番地）を取得します。
	 * 
	 * @return 住所（丁目・番地）
	 */
	public String getAddressCityBlock() {
		return addressCityBlock;
	}

	/**
	 * 住所（番地・号）を取得します。
	 * 
	 * @return 住所（番地・号）
	 */
	public String getAddressHouseNum() {
		return addressHouseNum;
	}

	/**
	 * 住所（建物名）を取得します。
	 * 
	 * @return 住所（建物名）
	 */
	public String getAddressApartment() {
		return addressApartment;
	}

	/**
	 * 電話番号1（市外局番）を取得します。
	 * 
	 * @return 電話番号1（市外局番）
	 */
	public String getTelNo1First() {
		return telNo1First;
	}

	/**
	 * 電話番号1（市内局番）を取得します。
	 * 
	 * @return 電話番号1（市内局番）
	 */
	public String getTelNo1Middle() {
		return telNo1Middle;
	}

	/**
	 * 電話番号1（加入者番号）を取得します。
	 * 
	 * @return 電話番号1（加入者番号）
	 */
	public String getTelNo1Last() {
		return telNo1Last;
	}

	/**
	 * 関連テーブル更新日時を取得します。
	 * 
	 * @return 関連テーブル更新日時
	 */
	public Timestamp getRelationTblUpdateDT() {
		return relationTblUpdateDT;
	}
}
