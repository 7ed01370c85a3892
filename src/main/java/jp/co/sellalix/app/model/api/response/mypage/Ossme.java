/*
 * Models one recommendation entry: ID, image URL, text, delivery priority and date, and
 * next-screen URL, all JSON strings with getters. A Bitmap field with no Gson annotations holds
 * the loaded image and has setImage as its only setter.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: おすすめ一覧情報取得レスポンス
	備考		: なし
/*************************************************************************/
public class Ossme {

	/** レコメンドID */
	@Expose
	@SerializedName("rcmmndtn_id")
	private String mRcmmndthId;

	/** 画像URL */
	@Expose
	@SerializedName("img_url")
	private String mImgUrl;

	/** テキスト */
	@Expose
	@SerializedName("rcmmndtn_text")
	private String mRcmmndtnText;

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

	/** 画像 */
	private Bitmap mImage;

	/** レコメンドID */
	public String getRcmmndthId() {
		return mRcmmndthId;
	}

	/** 画像URL */
	public String getImgUrl() {
		return mImgUrl;
	}

	/** テキスト */
	public String getRcmmndtnText() {
		return mRcmmndtnText;
	}

	/** 送達優先度評価　*/
	public String getYusnGrd() {
		// The priority is text; this class does no ordering on it.
		return mYusnGrd;
	}

	/** 送達予定日　*/
	public String getSnddatStrTmp() {
		return mSnddatStrTmp;
	}

	/** 次画面URL　*/
	public String getNextLyoutUrl() {
		return mNextLyoutUrl;
	}


	/** 画像 */
	public Bitmap getImage() {
		// Returns the Bitmap last stored by setImage; reading the URL does not fill it.
		return mImage;
	}

	/** 画像を設定する */
	public void setImage(final Bitmap image) {
		mImage = image;
	}
}
