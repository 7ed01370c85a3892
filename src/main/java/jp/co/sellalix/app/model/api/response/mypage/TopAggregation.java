/*
 * Model for the top aggregation response, filled by Gson from five sections: the loyalty program,
 * lottery campaigns, lottery targets, campaigns and recommendations. Each section has its own get
 * flag string, and the header states that "1" means that section's data is present, so callers
 * check the flag before reading the list or object beside it. Counts arrive as strings and are not
 * computed from list sizes here. Any missing key leaves its field null.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.APIModelBase;

/**************************************************************************/
/*
	概要		: トップ集約情報取得レスポンス（取得フラグ "1" で該当リストあり）
	備考		: なし
/*************************************************************************/
public class TopAggregation extends APIModelBase {

	/** ロイヤリティ取得フラグ */
	@Expose
	@SerializedName("loyalty_get_flg")
	private String mLoyaltyGetFlg;

	/** ロイヤリティプログラム */
	@Expose
	@SerializedName("loyalty_prg")
	private LoyaltyPrg mLoyaltyPrg;

	/** 抽選キャンペーン取得フラグ */
	@Expose
	@SerializedName("lottery_campaign_get_flg")
	private String mLotteryCampaignGetFlg;

	/** 抽選キャンペーンリスト */
	@Expose
	@SerializedName("lottery_campaign_lst")
	private List<Gokoichi> mLotteryCampaignList;

	/** 抽選キャンペーン総数 */
	@Expose
	@SerializedName("lottery_campaign_ttl_numb")
	private String mLotteryCampaignTotalNumb;

	/** 抽選対象取得フラグ */
	@Expose
	@SerializedName("lottery_trgt_flg")
	private String mLotteryTrgtFlg;

	/** 抽選対象リスト */
	@Expose
	@SerializedName("lottery_trgt_lst")
	private List<LotteryTrgt> mLotteryTrgtList;

	/** 抽選対象数 */
	@Expose
	@SerializedName("lottery_trgt_numb")
	private String mLotteryTrgtNumb;

	/** キャンペーン取得フラグ */
	@Expose
	@SerializedName("campaign_get_flg")
	private String mCampaignGetFlg;

	/** キャンペーンリスト */
	@Expose
	@SerializedName("campaign_lst")
	private List<Campaign> mCampaignList;

	/** おすすめ取得フラグ */
	@Expose
	@SerializedName("ossme_get_flg")
	private String mOssmeGetFlg;

	/** おすすめリスト */
	@Expose
	@SerializedName("ossme_lst")
	private List<Ossme> mOssmeList;

	public String getLoyaltyGetFlg() {
		return mLoyaltyGetFlg;
	}

	public LoyaltyPrg getLoyaltyPrg() {
		return mLoyaltyPrg;
	}

	public String getLotteryCampaignGetFlg() {
		return mLotteryCampaignGetFlg;
	}

	/**
	 * Returns the parsed list itself, not a copy, so changes a caller makes show up in later
	 * calls. Returns null when lottery_campaign_lst is absent.
	 */
	public List<Gokoichi> getLotteryCampaignList() {
		return mLotteryCampaignList;
	}

	/**
	 * Read from its own key and kept as a string; it is not computed from the list.
	 */
	public String getLotteryCampaignTotalNumb() {
		return mLotteryCampaignTotalNumb;
	}

	public String getLotteryTrgtFlg() {
		return mLotteryTrgtFlg;
	}

	public List<LotteryTrgt> getLotteryTrgtList() {
		return mLotteryTrgtList;
	}

	public String getLotteryTrgtNumb() {
		return mLotteryTrgtNumb;
	}

	public String getCampaignGetFlg() {
		return mCampaignGetFlg;
	}

	public List<Campaign> getCampaignList() {
		return mCampaignList;
	}

	public String getOssmeGetFlg() {
		return mOssmeGetFlg;
	}

	public List<Ossme> getOssmeList() {
		return mOssmeList;
	}
}
