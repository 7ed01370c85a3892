package jp.co.sellalix.app.model.api.response.lottery;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * キャンペーン詳細情報取得APIのレスポンスデータ
 */
public class GetLotCampaignDetailInfoResponse extends ResponseModel<LotCampaignSsiDispInfo> {
}
