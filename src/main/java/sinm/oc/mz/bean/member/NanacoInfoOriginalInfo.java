package sinm.oc.mz.bean.member;

/**
 * nanaco残高情報。
 */
public class NanacoInfoOriginalInfo {

	/** nanaco番号 */
	private String nanacoNo;
	/** 電子マネー残高 */
	private String eMoney;
	/** ポイント1 */
	private String point1;
	/** ポイント2 */
	private String point2;
	/** 保有ポイント合計 */
	private String pointAll;
	/** 集計日時 */
	private String totalDate;
	/** 有効期限タイトル1 */
	private String dispTimeLimit1;
	/** 有効期限タイトル2 */
	private String dispTimeLimit2;
	/** 本部管理の電子マネー残高 */
	private String centerEMoney;
	/** 本部管理のポイント1 */
	private String centerPoint1;
	/** 本部管理のポイント2 */
	private String centerPoint2;
	/** 本部管理の保有ポイント合計 */
	private String centerPointAll;
	/** 本部管理の集計日時 */
	private String centerTotalDate;
	/** 本部管理の有効期限タイトル1 */
	private String dispCenterTimeLimit1;
	/** 本部管理の有効期限タイトル2 */
	private String dispCenterTimeLimit2;

	/**
	 * nanaco番号を取得します。
	 * 
	 * @return nanaco番号
	 */
	public String getNanacoNo() {
		return nanacoNo;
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
	 * 電子マネー残高を取得します。
	 * 
	 * @return 電子マネー残高
	 */
	public String getEMoney() {
		return eMoney;
	}

	/**
	 * 電子マネー残高を設定します。
	 * 
	 * @param eMoney 電子マネー残高
	 */
	public void setEMoney(String eMoney) {
		this.eMoney = eMoney;
	}

	/**
	 * ポイント1を取得します。
	 * 
	 * @return ポイント1
	 */
	public String getPoint1() {
		return point1;
	}

	/**
	 * ポイント1を設定します。
	 * 
	 * @param point1 ポイント1
	 */
	public void setPoint1(String point1) {
		this.point1 = point1;
	}

	/**
	 * ポイント2を取得します。
	 * 
	 * @return ポイント2
	 */
	public String getPoint2() {
		return point2;
	}

	/**
	 * ポイント2を設定します。
	 * 
	 * @param point2 ポイント2
	 */
	public void setPoint2(String point2) {
		this.point2 = point2;
	}

	/**
	 * 保有ポイント合計を取得します。
	 * 
	 * @return 保有ポイント合計
	 */
	public String getPointAll() {
		return pointAll;
	}

	/**
	 * 保有ポイント合計を設定します。
	 * 
	 * @param pointAll 保有ポイント合計
	 */
	public void setPointAll(String pointAll) {
		this.pointAll = pointAll;
	}

	/**
	 * 集計日時を取得します。
	 * 
	 * @return 集計日時
	 */
	public String getTotalDate() {
		return totalDate;
	}

	/**
	 * 有効期限タイトル1を取得します。
	 * 
	 * @return 有効期限タイトル1
	 */
	public String getDispTimeLimit1() {
		return dispTimeLimit1;
	}

	/**
	 * 有効期限タイトル2を取得します。
	 * 
	 * @return 有効期限タイトル2
	 */
	public String getDispTimeLimit2() {
		return dispTimeLimit2;
	}

	/**
	 * 本部管理の電子マネー残高を取得します。
	 * 
	 * @return 本部管理の電子マネー残高
	 */
	public String getCenterEMoney() {
		return centerEMoney;
	}

	/**
	 * 本部管理のポイント1を取得します。
	 * 
	 * @return 本部管理のポイント1
	 */
	public String getCenterPoint1() {
		return centerPoint1;
	}

	/**
	 * 本部管理のポイント2を取得します。
	 * 
	 * @return 本部管理のポイント2
	 */
	public String getCenterPoint2() {
		return centerPoint2;
	}

	/**
	 * 本部管理の保有ポイント合計を取得します。
	 * 
	 * @return 本部管理の保有ポイント合計
	 */
	public String getCenterPointAll() {
		return centerPointAll;
	}

	/**
	 * 本部管理の保有ポイント合計を設定します。
	 * 
	 * @param centerPointAll 本部管理の保有ポイント合計
	 */
	public void setCenterPointAll(String centerPointAll) {
		this.centerPointAll = centerPointAll;
	}

	/**
	 * 本部管理の集計日時を取得します。
	 * 
	 * @return 本部管理の集計日時
	 */
	public String getCenterTotalDate() {
		return centerTotalDate;
	}

	/**
	 * 本部管理の有効期限タイトル1を取得します。
	 * 
	 * @return 本部管理の有効期限タイトル1
	 */
	public String getDispCenterTimeLimit1() {
		return dispCenterTimeLimit1;
	}

	/**
	 * 本部管理の有効期限タイトル2を取得します。
	 * 
	 * @return 本部管理の有効期限タイトル2
	 */
	public String getDispCenterTimeLimit2() {
		return dispCenterTimeLimit2;
	}
}
