/*
 * Nested campaign object that Gson reads from intro_campaign_info into private fields, exposed
 * only through getters. Every value, including the start and end timestamps and the present count,
 * stays the raw string the API sent, so callers parse dates and numbers themselves. A missing key
 * yields null.
 */
package jp.co.sellalix.app.model.api.response.introduction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * [APIモデル]
 * 紹介キャンペーン情報
 */
public class IntroductionCampaignInfo {

	/** キャンペーンID */
	@Expose
	@SerializedName("lottery_campaign_id")
	private String mId;

	/** キャンペーン名 */
	@Expose
	@SerializedName("lottery_campaign_nm")
	private String mName;

	/** 開始日時 */
	@Expose
	@SerializedName("lottery_trgt_sya_slct_str_tmp")
	private String mStart;

	/** 終了日時 */
	@Expose
	@SerializedName("lottery_trgt_sya_slct_end_tmp")
	private String mEnd;

	/** ステータス（"0" で紹介コード入力可） */
	@Expose
	@SerializedName("intro_campaign_sts")
	private String mStatus;

	/** プレゼント可能本数 */
	@Expose
	@SerializedName("present_psbl_numb")
	private String mLimit;

	/** 説明文 */
	@Expose
	@SerializedName("intro_campaign_expl")
	private String mDescription;

	/** 会員の紹介コード */
	@Expose
	@SerializedName("intro_cd")
	private String mCode;

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getStart() {
		return mStart;
	}

	public String getEnd() {
		return mEnd;
	}

	/**
	 * Returned as sent; the "0" rule in the field comment is not checked here, so callers compare
	 * the string themselves.
	 */
	public String getStatus() {
		return mStatus;
	}

	public String getLimit() {
		return mLimit;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getCode() {
		return mCode;
	}
}
