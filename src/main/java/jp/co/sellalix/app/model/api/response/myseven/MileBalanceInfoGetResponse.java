package jp.co.sellalix.app.model.api.response.myseven;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * マイル残高情報取得API
 */
public class MileBalanceInfoGetResponse extends ResponseModel<MileInfo> {
}
