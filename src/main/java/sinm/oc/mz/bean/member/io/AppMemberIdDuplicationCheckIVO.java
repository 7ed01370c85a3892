package sinm.oc.mz.bean.member.io;

/**
 * アプリ会員ID重複確認の入力。
 */
public class AppMemberIdDuplicationCheckIVO {

	/** ID */
	private String sevenAndId;

	/**
	 * IDを設定します。
	 * 
	 * @param sevenAndId ID
	 */
	public void setSevenAndId(String sevenAndId) {
		this.sevenAndId = sevenAndId;
	}
}
