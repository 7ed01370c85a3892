package sinm.oc.mz.bean.member.io;

/**
 * nanaco情報取得の入力。
 */
public class NanacoInfoReferIVO {

	/** アクション区分 */
	private String actionDivision;

	/**
	 * アクション区分を設定します。
	 * 
	 * @param actionDivision アクション区分
	 */
	public void setActionDivision(String actionDivision) {
		this.actionDivision = actionDivision;
	}
}
