package jp.co.sellalix.app.model.api.response.lottery;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * キャンペーン情報一覧レスポンスデータ
 */
public class GetLotCampaignListResponse extends ResponseModel<HoldLotCampaignInfo> {
}
