/*
 * Describes one badge rank, an element of the LoyaltyPrg rank list: level, name, threshold and
 * image URL, all kept as strings. It has getters but no setters, so it does not change after
 * parsing, and LoyaltyPrg matches entries by name to return the image URL.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: バッジ
	備考		: なし
/*************************************************************************/
@SuppressWarnings("unused")
public class BadgeRankInfo {

	/** バッジ獲得順 */
	@Expose
	@SerializedName("badge_rnk_level")
	private String mBadgeRnkLevel;

	/** バッジ獲得名称 */
	@Expose
	@SerializedName("badge_rnk_name")
	private String mBadgeRnkName;

	/** バッジ獲得閾値 */
	@Expose
	@SerializedName("badge_rnk_achiev_trsld")
	private String mBadgeRnkAchievTrsld;

	/** バッジ獲得時画像URL */
	@Expose
	@SerializedName("badge_rnk_img_url")
	private String mBadgeRnkImgUrl;

	/** バッジ獲得順 */
	public String getBadgeRnkLevel() {
		return mBadgeRnkLevel;
	}

	/** バッジ獲得名称 */
	public String getBadgeRnkName() {
		return mBadgeRnkName;
	}

	/** バッジ獲得閾値 */
	public String getBadgeRnkAchievTrsld() {
		// The threshold is text, not a number, so any numeric comparison needs parsing by the
		// caller.
		return mBadgeRnkAchievTrsld;
	}

	/** バッジ獲得時画像URL */
	public String getBadgeRnkImgUrl() {
		return mBadgeRnkImgUrl;
	}
}
