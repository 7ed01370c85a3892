/*
 * Models one campaign entry: display text, image URL, delivery priority and date, next-screen URL
 * and campaign ID, all as strings. The image URL and the decoded Bitmap are separate; the Bitmap
 * has no Gson annotations and is filled through setImage, so a parsed entry can have a URL but no
 * picture.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: キャンペーン情報取得レスポンス
	備考		: なし
/*************************************************************************/
public class Campaign {

	/** 画像URL */
	@Expose
	@SerializedName("img_url")
	private String mImgUrl;

	/** テキスト */
	@Expose
	@SerializedName("campaign_text")
	private String mCampaignText;

	/** 送達優先度評価　*/
	@Expose
	@SerializedName("yusn_grd")
	private String mYusnGrd;

	/** 送達予定日　*/
	@Expose
	@SerializedName("snddat_str_tmp")
	private String mSnddatStrTmp;

	/** 次画面URL */
	@Expose
	@SerializedName("nextlayout_url")
	private String mNextLyoutUrl;

	/** キャンペーンID */
	@Expose
	@SerializedName("campaign_id")
	private String mCampaignId;

	/** 画像 */
	private Bitmap mImage;

	/** 画像URL */
	public String getImgUrl() {
		return mImgUrl;
	}

	/** テキスト */
	public String getCampaignText() {
		return mCampaignText;
	}

	/** 送達優先度評価　*/
	public String getYusnGrd() {
		return mYusnGrd;
	}

	/** 送達予定日　*/
	public String getSnddatStrTmp() {
		return mSnddatStrTmp;
	}

	/** 次画面URL */
	public String getNextLyoutUrl() {
		return mNextLyoutUrl;
	}

	/** キャンペーンID */
	public String getCampaignId(){ return mCampaignId; }

	/** 画像 */
	public Bitmap getImage() {
		// Returns the Bitmap last passed to setImage; reading the URL does not load it.
		return mImage;
	}

	/** 画像を設定する */
	public void setImage(final Bitmap image) {
		mImage = image;
	}
}
