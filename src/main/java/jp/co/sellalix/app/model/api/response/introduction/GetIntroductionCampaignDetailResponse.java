package jp.co.sellalix.app.model.api.response.introduction;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * 「ﾌﾟﾗﾝｺｰﾄﾞ」＋「会員ID」から紐付く紹介者情報取得API
 * 「会員ID」から紐付く紹介キャンペーン場所情報取得API
 * レスポンス
 * 
 */
public class GetIntroductionCampaignDetailResponse extends ResponseModel<HoldIntroductionCampaignDetailInfo> {
	
}
