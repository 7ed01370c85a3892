package sinm.oc.mz.bean.member;

/**
 * 事業会社アプリ利用状況情報。
 */
public class JigyoCompanyAppUseStatusInfo {

	/** 事業会社アプリ利用規約バージョン */
	private String jigyoCompanyAppAgreementVer;
	/** 利用状況フラグ */
	private String useStsFlg;
	/** バーコード番号 */
	private String barcodeNo;

	/**
	 * 事業会社アプリ利用規約バージョンを設定します。
	 * 
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ利用規約バージョン
	 */
	public void setJigyoCompanyAppAgreementVer(String jigyoCompanyAppAgreementVer) {
		this.jigyoCompanyAppAgreementVer = jigyoCompanyAppAgreementVer;
	}

	/**
	 * 利用状況フラグを取得します。
	 * 
	 * @return 利用状況フラグ
	 */
	public String getUseStsFlg() {
		return useStsFlg;
	}

	/**
	 * バーコード番号を取得します。
	 * 
	 * @return バーコード番号
	 */
	public String getBarcodeNo() {
		return barcodeNo;
	}
}
