/*
 * Models one lottery-campaign progress entry: achievement count and flag, gauge display number,
 * lottery type, selection window, and campaign ID and name, all as strings with getters only.
 * isAchieve is the one derived value, turning the flag string into a boolean; every other getter
 * returns raw text.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: キャンペーン情報取得レスポンス
	備考		: なし
/*************************************************************************/
public class Gokoichi {

	/** 成立数 */
	@Expose
	@SerializedName("establ_num")
	private String mEstablNum;

	/** 成立フラグ */
	@Expose
	@SerializedName("achiev_flg")
	private String mAchievFlg;

	/** キャンペーン表示数 */
	@Expose
	@SerializedName("lottery_campaign_gauge_disp_nm")
	private String mLotteryCampaignDispNum;

	/** 特選申し込み表示必要性 */
	@Expose
	@SerializedName("disp_mttr_rep_necessity")
	private String mDispMttrRepNecessity;

	/** 抽選種別 */
	@Expose
	@SerializedName("lottery_type")
	private String mLotteryType;

	/** 抽選対象選択開始日時 */
	@Expose
	@SerializedName("lottery_trgt_sya_slct_str_tmp")
	private String mLotteryTrgtStrTmp;

	/** 抽選対象選択終了日時 */
	@Expose
	@SerializedName("lottery_trgt_sya_slct_end_tmp")
	private String mLotteryTrgtEndTmp;

	/** 抽選キャンペーンID */
	@Expose
	@SerializedName("lottery_campaign_id")
	private String mLotteryCampaignId;

	/** 抽選キャンペーン名称 */
	@Expose
	@SerializedName("lottery_campaign_name")
	private String mLotteryCampaignName;

	/** 成立数 */
	public String getEstablNum() {
		// The count is returned as text; this class does no numeric conversion.
		return mEstablNum;
	}

	/** 成立フラグ */
	public String getAchievFlg() {
		return mAchievFlg;
	}

	/** キャンペーン表示数 */
	public String getLotteryCampaignDispNum() {
		return mLotteryCampaignDispNum;
	}

	/** 特選申し込み表示必要性 */
	public String getDispMttrRepNecessity() {
		return mDispMttrRepNecessity;
	}

	/** 抽選種別 */
	public String getLotteryType() {
		return mLotteryType;
	}

	/** 抽選対象選択開始日時 */
	public String getLotteryTrgtStrTmp() {
		// The start and end times are unparsed strings, and nothing here checks that the start
		// comes before the end.
		return mLotteryTrgtStrTmp;
	}

	/** 抽選対象選択終了日時 */
	public String getLotteryTrgtEndTmp() {
		return mLotteryTrgtEndTmp;
	}

	/** 抽選キャンペーンID */
	public String getLotteryCampaignId(){ return mLotteryCampaignId; }

	/** 抽選キャンペーン名称 */
	public String getLotteryCampaignName(){ return mLotteryCampaignName; }


	/** 成立フラグが達成か */
	public boolean isAchieve() {
		// Only the exact string "1" counts as achieved; null, "0", "01" and " 1" all give false.
		// Calling equals on the literal keeps a null flag from throwing.
		return "1".equals(mAchievFlg);
	}
}
