package jp.co.sellalix.app.model.api.response.introduction;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * 「プランコード」＋「会員ID」紐付け登録API
 * レスポンス
 */
public class RegistIntroductionCampaignCodeResponse extends ResponseModel<RegistIntroductionCampaignCodeInfo> {
	
}
