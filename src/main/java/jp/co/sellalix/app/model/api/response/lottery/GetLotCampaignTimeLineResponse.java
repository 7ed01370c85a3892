package jp.co.sellalix.app.model.api.response.lottery;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * キャンペーン専用タイムライン情報取得レスポンスデータ
 */
public class GetLotCampaignTimeLineResponse extends ResponseModel<LotCampaignTimeLineInfo> {
}
