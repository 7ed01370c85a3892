/*
 * Result of an app member info lookup, grouping member basic info, app common master, ID member
 * master, nanaco master and business app use status. The class has no setters and never assigns
 * these fields, so each getter yields null until something outside it fills them.
 */
package sinm.oc.mz.bean.member.io;

import sinm.oc.mz.bean.member.AppCommonMstInfo;
import sinm.oc.mz.bean.member.JigyoCompanyAppUseStatusInfo;
import sinm.oc.mz.bean.member.MemberBasicInfo;
import sinm.oc.mz.bean.member.NanacoMstInfo;
import sinm.oc.mz.bean.member.SevenAndIdMstInfo;

/**
 * アプリ会員情報取得結果。
 */
public class AppMemberInfoReferOVO {

	/** 会員基本情報 */
	private MemberBasicInfo memberBasicInfo;
	/** アプリ共通マスタ情報 */
	private AppCommonMstInfo appCmnInfoMstInfo;
	/** ID会員マスタ情報 */
	private SevenAndIdMstInfo sevenAndIdMstInfo;
	/** nanacoマスタ情報 */
	private NanacoMstInfo nanacoMstInfo;
	/** 事業会社アプリ利用状況情報 */
	private JigyoCompanyAppUseStatusInfo jigyoCompanyAppUseStatusInfo;

	/**
	 * 会員基本情報を取得します。
	 * 
	 * @return 会員基本情報
	 */
	public MemberBasicInfo getMemberBasicInfo() {
		// Returns the held object itself, not a copy, so caller edits change this result.
		return memberBasicInfo;
	}

	/**
	 * アプリ共通マスタ情報を取得します。
	 * 
	 * @return アプリ共通マスタ情報
	 */
	public AppCommonMstInfo getAppCmnInfoMstInfo() {
		return appCmnInfoMstInfo;
	}

	/**
	 * ID会員マスタ情報を取得します。
	 * 
	 * @return ID会員マスタ情報
	 */
	public SevenAndIdMstInfo getSevenAndIdMstInfo() {
		return sevenAndIdMstInfo;
	}

	/**
	 * nanacoマスタ情報を取得します。
	 * 
	 * @return nanacoマスタ情報
	 */
	public NanacoMstInfo getNanacoMstInfo() {
		return nanacoMstInfo;
	}

	/**
	 * 事業会社アプリ利用状況情報を取得します。
	 * 
	 * @return 事業会社アプリ利用状況情報
	 */
	public JigyoCompanyAppUseStatusInfo getJigyoCompanyAppUseStatusInfo() {
		return jigyoCompanyAppUseStatusInfo;
	}
}
