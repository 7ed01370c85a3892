/*
 * Result of a nanaco info lookup, pairing the nanaco master (number and type) with the balance and
 * point figures; both fields are only read, never assigned, here.
 */
package sinm.oc.mz.bean.member.io;

import sinm.oc.mz.bean.member.NanacoInfoOriginalInfo;
import sinm.oc.mz.bean.member.NanacoMstInfo;

/**
 * nanaco情報取得結果。
 */
public class NanacoInfoReferOVO {

	/** nanacoマスタ情報 */
	private NanacoMstInfo nanacoMstInfo;
	/** nanaco残高情報 */
	private NanacoInfoOriginalInfo nanacoInfoOriginalInfo;

	/**
	 * nanacoマスタ情報を取得します。
	 * 
	 * @return nanacoマスタ情報
	 */
	public NanacoMstInfo getNanacoMstInfo() {
		return nanacoMstInfo;
	}

	/**
	 * nanaco残高情報を取得します。
	 * 
	 * @return nanaco残高情報
	 */
	public NanacoInfoOriginalInfo getNanacoInfoOriginalInfo() {
		// Balances and points inside are held as strings, not numbers.
		return nanacoInfoOriginalInfo;
	}
}
