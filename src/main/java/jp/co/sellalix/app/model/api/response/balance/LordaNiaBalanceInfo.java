package jp.co.sellalix.app.model.api.response.balance;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * セブンペイ残高取得 レスポンスデータ単体
 */
public class LordaNiaBalanceInfo extends APIModelBase {

}
