/*
 * Models one lottery target: campaign ID and name, display-need flag, lottery type, application
 * end time, top-screen URL and trigger sequence number. All values are strings read through
 * @Expose and @SerializedName and exposed only by getters, so an instance does not change after
 * parsing. It shares several keys with Gokoichi and adds the deadline, URL and sequence number.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: 抽選対象取得レスポンス
	備考		: なし
/*************************************************************************/
public class LotteryTrgt {

	/** 抽選キャンペーンID */
	@Expose
	@SerializedName("lottery_campaign_id")
	private String mLotteryCampaignId;

	/** 抽選キャンペーン名称 */
	@Expose
	@SerializedName("lottery_campaign_name")
	private String mLotteryCampaignName;

	/** 特選申し込み表示必要性 */
	@Expose
	@SerializedName("disp_mttr_rep_necessity")
	private String mDispMttrRepNecessity;

	/** 抽選種別 */
	@Expose
	@SerializedName("lottery_type")
	private String mLotteryType;

	/** 抽選申し込み終了日時 */
	@Expose
	@SerializedName("lottery_subscrp_end_tmp")
	private String mLotterySubscrpEndTmp;

	/** 抽選トップ画面URL */
	@Expose
	@SerializedName("lottery_top_gamen_url")
	private String mLotteryTopGamenUrl;

	/** 抽選トリガシーケンスNO */
	@Expose
	@SerializedName("lottrig_seq_no")
	private String mLottrigSeqNo;

	/** 抽選キャンペーンID */
	public String getLotteryCampaignId() {
		return mLotteryCampaignId;
	}

	/** 抽選キャンペーン名称 */
	public String getLotteryCampaignName() {
		return mLotteryCampaignName;
	}

	/** 特選申し込み表示必要性 */
	public String getDispMttrRepNecessity() {
		return mDispMttrRepNecessity;
	}

	/** 抽選種別 */
	public String getLotteryType() {
		return mLotteryType;
	}

	/** 抽選申し込み終了日時 */
	public String getLotterySubscrpEndTmp() {
		// The end time is an unparsed string; this class does no date comparison.
		return mLotterySubscrpEndTmp;
	}

	/** 抽選トップ画面URL */
	public String getLotteryTopGamenUrl() {
		return mLotteryTopGamenUrl;
	}


	/** 抽選トリガシーケンスNO */
	public String getLottrigSeqNo() {
		// The sequence number is kept as text, so any leading zeros survive.
		return mLottrigSeqNo;
	}



}
