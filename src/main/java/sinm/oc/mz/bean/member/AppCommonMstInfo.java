package sinm.oc.mz.bean.member;

/**
 * アプリ共通マスタ情報。
 */
public class AppCommonMstInfo {

	/** 居住地区分 */
	private String residenceCd;
	/** 居住地名 */
	private String residenceName;

	/**
	 * 居住地区分を取得します。
	 * 
	 * @return 居住地区分
	 */
	public String getResidenceCd() {
		return residenceCd;
	}

	/**
	 * 居住地区分を設定します。
	 * 
	 * @param residenceCd 居住地区分
	 */
	public void setResidenceCd(String residenceCd) {
		this.residenceCd = residenceCd;
	}

	/**
	 * 居住地名を取得します。
	 * 
	 * @return 居住地名
	 */
	public String getResidenceName() {
		return residenceName;
	}

	/**
	 * 居住地名を設定します。
	 * 
	 * @param residenceName 居住地名
	 */
	public void setResidenceName(String residenceName) {
		this.residenceName = residenceName;
	}
}
