package jp.co.sellalix.app.model.api.response.introduction;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * 紹介特典一覧取得API
 * レスポンス
 * 
 */
public class GetIntroductionCampaignListResponse extends ResponseModel<HoldIntroductionCampaignInfo> {
	
}
