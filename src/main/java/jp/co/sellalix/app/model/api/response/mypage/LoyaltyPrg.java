/*
 * Models a loyalty badge: ID, name, image, display type, description, current and next rank names,
 * display figures and a list of per-rank entries. getBadgeRnkImg searches that list by rank name,
 * getLastBadgeRnkNm turns なし into null, and isRankMax compares the current and next names.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**************************************************************************/
/*
	概要		: ロイヤリティプログラム情報取得レスポンス
	備考		: なし
/*************************************************************************/
@SuppressWarnings("unused")
public class LoyaltyPrg {

	/** バッジID */
	@Expose
	@SerializedName("badge_id")
	private String mBadgeId;

	/** バッジ画像URL */
	@Expose
	@SerializedName("badge_img_url")
	private String mBadgeImgUrl;

	/** バッジ名 */
	@Expose
	@SerializedName("badge_name")
	private String mBadgeName;

	/** バッジ表示区分 */
	@Expose
	@SerializedName("badge_disp_type")
	private String mBadgeType;

	/** バッジ説明 */
	@Expose
	@SerializedName("badge_explnb")
	private String mBadgeExplnb;

	/** バッジランク情報 */
	@Expose
	@SerializedName("badge_rnk_info_lst")
	private List<BadgeRankInfo> mBadgeRnkInfoLst;

	/** 現ランク */
	@Expose
	@SerializedName("last_badge_rnk_nm")
	private String mLastBadgeRnkNm;

	/** 次ランク */
	@Expose
	@SerializedName("next_badge_rnk_nm")
	private String mNextBadgeRnkNm;

	/** 表示用バッジ獲得実績値 */
	@Expose
	@SerializedName("fdsply_badguge_rsek_num")
	private Integer mDispBadgeNum;

	/** 表示用バッジランク獲得閾値情報 */
	@Expose
	@SerializedName("fdsply_badge_rnk_achiev_trsld")
	private String mDispBadgeRnkAchievTrsld;

	/** バッジID */
	public String getBadgeId()
	{
		return mBadgeId;
	}

	/** バッジ画像URL */
	public String getBadgeImgUrl()
	{
		return mBadgeImgUrl;
	}

	/** バッジ名 */
	public String getBadgeName()
	{
		return mBadgeName;
	}

	/** バッジランク画像URL */
	public String getBadgeRnkImg(final String badgeRnkName)
	{
		// Starts from the empty string, which is what the caller gets for a null or empty name, a
		// missing list, or no matching entry.
		String badgeRnkImgUrl = "";
		// The loop does not stop at a match, so with duplicate names the last entry wins: entries
		// A→u1 and A→u2 give u2.
		if(badgeRnkName != null && !"".equals(badgeRnkName))
			if(mBadgeRnkInfoLst != null)
				for(BadgeRankInfo b : mBadgeRnkInfoLst)
					if(badgeRnkName.equals(b.getBadgeRnkName()))
						badgeRnkImgUrl = b.getBadgeRnkImgUrl();

		return badgeRnkImgUrl;
	}

	/** バッジランク情報 */
	public List<BadgeRankInfo> getBadgeRnkInfoLst()
	{
		return mBadgeRnkInfoLst;
	}

	/** バッジ表示区分 */
	public String getBadgeType()
	{
		return mBadgeType;
	}

	/** バッジ説明 */
	public String getBadgeExplnb()
	{
		return mBadgeExplnb;
	}

	/** 表示用バッジ獲得実績値 */
	public Integer getDispBadgeNum()
	{
		return mDispBadgeNum;
	}

	/** 表示用バッジランク獲得閾値情報 */
	public String getDispBadgeRnkAchievTrsld()
	{
		return mDispBadgeRnkAchievTrsld;
	}

	/** 現ランク */
	public String getLastBadgeRnkNm()
	{
		// The server's なし marks no current rank and is reported as null; any other value is
		// returned unchanged.
		if( "なし".equals(mLastBadgeRnkNm) ) return null;
		return mLastBadgeRnkNm;
	}

	/** 次ランク */
	public String getNextBadgeRnkNm()
	{
		return mNextBadgeRnkNm;
	}

	/** 最大ランクか */
	public boolean isRankMax() {
		// Reads the raw field, not getLastBadgeRnkNm, so なし is not treated as null here. A null
		// current rank gives true, current なし with next Bronze gives false, and Gold with Gold
		// gives true.
		return mLastBadgeRnkNm == null || mLastBadgeRnkNm.equals(mNextBadgeRnkNm);
	}
}
