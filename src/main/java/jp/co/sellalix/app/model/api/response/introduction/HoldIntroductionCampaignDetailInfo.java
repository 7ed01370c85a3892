/*
 * Response body wrapping the introduction campaign object sent as intro_campaign_info. getInfo
 * returns null when that key is absent, because Gson leaves fields with no matching key unset.
 */
package jp.co.sellalix.app.model.api.response.introduction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * [APIモデル]
 * 紹介コード取得API
 * レスポンスモデル
 */
public class HoldIntroductionCampaignDetailInfo extends APIModelBase {

	@Expose
	@SerializedName("intro_campaign_info")
	private IntroductionCampaignInfo info;

	public HoldIntroductionCampaignDetailInfo() {
	}

	public IntroductionCampaignInfo getInfo() {
		return info;
	}
}
