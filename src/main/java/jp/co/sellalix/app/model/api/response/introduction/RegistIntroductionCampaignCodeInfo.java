/*
 * Response model with no fields of its own; a parsed instance carries only what APIModelBase
 * declares.
 */
package jp.co.sellalix.app.model.api.response.introduction;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * [APIモデル]
 * 紹介コード登録API
 * レスポンスモデル（項目なし）
 */
public class RegistIntroductionCampaignCodeInfo extends APIModelBase {

	public RegistIntroductionCampaignCodeInfo() {
	}
}
