package sinm.oc.mz.bean.member;

/**
 * アプリネガフラグ情報。
 */
public class AppNegaFlgInfo {

	/** ネガフラグ情報区分 */
	private String negaFlgInfoKbn;
	/** ネガフラグ */
	private String negaFlg;

	/**
	 * ネガフラグ情報区分を取得します。
	 * 
	 * @return ネガフラグ情報区分
	 */
	public String getNegaFlgInfoKbn() {
		return negaFlgInfoKbn;
	}

	/**
	 * ネガフラグ情報区分を設定します。
	 * 
	 * @param negaFlgInfoKbn ネガフラグ情報区分
	 */
	public void setNegaFlgInfoKbn(String negaFlgInfoKbn) {
		this.negaFlgInfoKbn = negaFlgInfoKbn;
	}

	/**
	 * ネガフラグを取得します。
	 * 
	 * @return ネガフラグ
	 */
	public String getNegaFlg() {
		return negaFlg;
	}

	/**
	 * ネガフラグを設定します。
	 * 
	 * @param negaFlg ネガフラグ
	 */
	public void setNegaFlg(String negaFlg) {
		this.negaFlg = negaFlg;
	}
}
