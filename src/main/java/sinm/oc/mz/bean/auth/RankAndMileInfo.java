package sinm.oc.mz.bean.auth;

/**
 * ランク・マイル情報。
 */
public class RankAndMileInfo {

	/** ランク情報 */
	private String rankInfo;
	/** マイル情報 */
	private String mileInfo;

	/**
	 * ランク情報を設定します。
	 * 
	 * @param rankInfo ランク情報
	 */
	public void setRankInfo(String rankInfo) {
		this.rankInfo = rankInfo;
	}

	/**
	 * マイル情報を設定します。
	 * 
	 * @param mileInfo マイル情報
	 */
	public void setMileInfo(String mileInfo) {
		this.mileInfo = mileInfo;
	}
}
