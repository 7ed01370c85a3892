package sinm.oc.mz.bean.common.io;

import org.json.JSONObject;

/**
 * 汎用サービス連携結果。
 */
public class GeneralServiceLinkOVO {

	/** 結果オブジェクト */
	private JSONObject ovo;

	/**
	 * 結果オブジェクトを設定します。
	 * 
	 * @param ovo 結果オブジェクト
	 */
	public void setOvo(JSONObject ovo) {
		this.ovo = ovo;
	}
}
