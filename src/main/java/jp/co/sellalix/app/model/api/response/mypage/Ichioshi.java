/*
 * Models one featured-topic entry: topic image URL, text, recommendation and content types,
 * delivery priority and date, next-screen URL and content ID, all as JSON strings. A separate
 * Bitmap field with no Gson annotations holds the loaded image, and setImage is its only setter,
 * so a decoded picture can be attached to the parsed entry.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: 一押し情報取得レスポンス
	備考		: なし
/*************************************************************************/
@SuppressWarnings("unused")
public class Ichioshi {

	/** トピックス画像URL */
	@Expose
	@SerializedName("topics_img_url")
	private String mTopicsImgUrl;

	/** テキスト */
	@Expose
	@SerializedName("cntns_text")
	private String mCntnsText;

	/** レコメンド種別 */
	@Expose
	@SerializedName("rcmmndtn_type")
	private String mRcmmdtnType;

	/** 送達優先度評価 */
	@Expose
	@SerializedName("yusn_grd")
	private String mYusnGrd;

	/** 送達予定日 */
	@Expose
	@SerializedName("snddat_str_tmp")
	private String mSnddat;

	/** 次画面URL */
	@Expose
	@SerializedName("nextlayout_url")
	private String mNextLayoutUrl;

	/** トピックスID */
	@Expose
	@SerializedName("cntns_id")
	private String mCntnsId;

	/** コンテンツ種別 */
	@Expose
	@SerializedName("cntns_type")
	private String mCntnsType;

	/** 画像 */
	private Bitmap mImage;

	/** トピックス画像URL */
	public String getTopicsImgUrl() {
		return mTopicsImgUrl;
	}

	/** テキスト */
	public String getCntnsText() {
		return mCntnsText;
	}

	/** レコメンド種別 */
	public String getRcmmdtnType() {
		return mRcmmdtnType;
	}

	/** 送達優先度評価 */
	public String getYusnGrd() {
		return mYusnGrd;
	}

	/** 送達予定日 */
	public String getSnddat() {
		// Maps the key snddat_str_tmp, the same key that Campaign and Ossme expose as
		// getSnddatStrTmp.
		return mSnddat;
	}

	/** 次画面URL */
	public String getNextLayoutUrl() {
		return mNextLayoutUrl;
	}

	/** トピックスID */
	public String getCntnsId() {
		return mCntnsId;
	}

	/** コンテンツ種別 */
	public String getCntnsType() {
		return mCntnsType;
	}

	/** 画像 */
	public Bitmap getImage() {
		// Returns the Bitmap last stored by setImage; the image URL getter does not load it.
		return mImage;
	}

	/** 画像を設定する */
	public void setImage(final Bitmap image) {
		mImage = image;
	}
}
