/*
 * Input for app member registration, combining ID member master, member basic info, external ID
 * link master, app common master, business app use status and an auth access key. Fields are only
 * written through setters; none is read or validated here, and the class offers no getters.
 */
package sinm.oc.mz.bean.member.io;

import sinm.oc.mz.bean.member.AppCommonMstInfo;
import sinm.oc.mz.bean.member.JigyoCompanyAppUseStatusInfo;
import sinm.oc.mz.bean.member.MemberBasicInfo;
import sinm.oc.mz.bean.member.OutsideIdMstInfo;
import sinm.oc.mz.bean.member.SevenAndIdMstInfo;

/**
 * アプリ会員登録の入力。
 */
public class AppMemberRegisterIVO {

	/** ID会員マスタ情報 */
	private SevenAndIdMstInfo sevenAndIdMstInfo;
	/** 会員基本情報 */
	private MemberBasicInfo memberBasicInfo;
	/** 外部ID連携マスタ情報 */
	private OutsideIdMstInfo outsideIdMstInfo;
	/** アプリ共通マスタ情報 */
	private AppCommonMstInfo appCommonMstInfo;
	/** 事業会社アプリ利用状況情報 */
	private JigyoCompanyAppUseStatusInfo jigyoCompanyAppUseStatusInfo;
	/** 認証アクセスキー */
	private String authAccessKey;

	/**
	 * ID会員マスタ情報を設定します。
	 * 
	 * @param sevenAndIdMstInfo ID会員マスタ情報
	 */
	public void setSevenAndIdMstInfo(SevenAndIdMstInfo sevenAndIdMstInfo) {
		// Stores the reference as given, so later changes to the passed object show up in this
		// input.
		this.sevenAndIdMstInfo = sevenAndIdMstInfo;
	}

	/**
	 * 会員基本情報を設定します。
	 * 
	 * @param memberBasicInfo 会員基本情報
	 */
	public void setMemberBasicInfo(MemberBasicInfo memberBasicInfo) {
		this.memberBasicInfo = memberBasicInfo;
	}

	/**
	 * 外部ID連携マスタ情報を設定します。
	 * 
	 * @param outsideIdMstInfo 外部ID連携マスタ情報
	 */
	public void setOutsideIdMstInfo(OutsideIdMstInfo outsideIdMstInfo) {
		// Accepts null, which leaves the field unset.
		this.outsideIdMstInfo = outsideIdMstInfo;
	}

	/**
	 * アプリ共通マスタ情報を設定します。
	 * 
	 * @param appCommonMstInfo アプリ共通マスタ情報
	 */
	public void setAppCommonMstInfo(AppCommonMstInfo appCommonMstInfo) {
		this.appCommonMstInfo = appCommonMstInfo;
	}

	/**
	 * 事業会社アプリ利用状況情報を設定します。
	 * 
	 * @param jigyoCompanyAppUseStatusInfo 事業会社アプリ利用状況情報
	 */
	public void setJigyoCompanyAppUseStatusInfo(JigyoCompanyAppUseStatusInfo jigyoCompanyAppUseStatusInfo) {
		this.jigyoCompanyAppUseStatusInfo = jigyoCompanyAppUseStatusInfo;
	}

	/**
	 * 認証アクセスキーを設定します。
	 * 
	 * @param authAccessKey 認証アクセスキー
	 */
	public void setAuthAccessKey(String authAccessKey) {
		// Any string, including null, is accepted without checks.
		this.authAccessKey = authAccessKey;
	}
}
