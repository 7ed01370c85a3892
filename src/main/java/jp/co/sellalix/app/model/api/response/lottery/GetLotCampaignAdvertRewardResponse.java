package jp.co.sellalix.app.model.api.response.lottery;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * キャンペーン広告リワード付与のレスポンスデータ
 */
public class GetLotCampaignAdvertRewardResponse extends ResponseModel<LotCampaignAdvertRewardInfo> {
}
