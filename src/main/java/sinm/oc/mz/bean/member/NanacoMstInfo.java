package sinm.oc.mz.bean.member;

/**
 * nanacoマスタ情報。
 */
public class NanacoMstInfo {

	/** nanaco番号 */
	private String nanacoNo;
	/** nanaco種別 */
	private String nanacoType;

	/**
	 * nanaco番号を取得します。
	 * 
	 * @return nanaco番号
	 */
	public String getNanacoNo() {
		return nanacoNo;
	}

	/**
	 * nanaco種別を取得します。
	 * 
	 * @return nanaco種別
	 */
	public String getNanacoType() {
		return nanacoType;
	}
}
