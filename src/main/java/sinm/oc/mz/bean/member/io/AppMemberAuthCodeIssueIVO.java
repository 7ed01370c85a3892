/*
 * Input for issuing an app member auth code, holding only the mail address used to confirm the
 * delivery target.
 */
package sinm.oc.mz.bean.member.io;

/**
 * アプリ会員認証コード発行の入力。
 */
public class AppMemberAuthCodeIssueIVO {

	/** 送信先確認用メールアドレス */
	private String mailAddressForDeliveryConfirm;

	/**
	 * 送信先確認用メールアドレスを設定します。
	 * 
	 * @param mailAddressForDeliveryConfirm 送信先確認用メールアドレス
	 */
	public void setMailAddressForDeliveryConfirm(String mailAddressForDeliveryConfirm) {
		// No format check is made; any string, including null, is kept.
		this.mailAddressForDeliveryConfirm = mailAddressForDeliveryConfirm;
	}
}
