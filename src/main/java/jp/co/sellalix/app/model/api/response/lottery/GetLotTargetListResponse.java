package jp.co.sellalix.app.model.api.response.lottery;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * ユーザーの対象のキャンペーン情報一覧レスポンス
 */
public class GetLotTargetListResponse extends ResponseModel<HoldLotTargetCampaignInfo> {
}
