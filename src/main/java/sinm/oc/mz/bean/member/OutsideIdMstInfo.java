package sinm.oc.mz.bean.member;

/**
 * 外部ID連携マスタ情報。
 */
public class OutsideIdMstInfo {

	/** 連携サイトコード */
	private String outsideIdSiteCd;
	/** 連携サイト認証キー */
	private String outsideIdAuthKey;

	/**
	 * 連携サイトコードを設定します。
	 * 
	 * @param outsideIdSiteCd 連携サイトコード
	 */
	public void setOutsideIdSiteCd(String outsideIdSiteCd) {
		this.outsideIdSiteCd = outsideIdSiteCd;
	}

	/**
	 * 連携サイト認証キーを設定します。
	 * 
	 * @param outsideIdAuthKey 連携サイト認証キー
	 */
	public void setOutsideIdAuthKey(String outsideIdAuthKey) {
		this.outsideIdAuthKey = outsideIdAuthKey;
	}
}
