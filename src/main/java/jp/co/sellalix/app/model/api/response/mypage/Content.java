/*
 * Maps one content-slot element: a numeric ID, a label and a content ID. Its fields are bound by
 * @SerializedName alone, without @Expose, and each field has a setter, so the object can also be
 * built or changed in code.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: コンテンツ欄要素取得レスポンス
	備考		: なし
/*************************************************************************/
@SuppressWarnings("unused")
public class Content {

	/** コンテンツ欄ID */
	@SerializedName("id")
	private int mId;

	/** コンテンツ欄ラベル */
	@SerializedName("title")
	private String mTitle;

	/** コンテンツ提供機能コンテンツID */
	@SerializedName("content_id")
	private String mContentId;

	/**
	 * The ID is a primitive int, so an absent key reads as 0.
	 */
	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContentId() {
		return mContentId;
	}

	public void setId(final int id) {
		mId = id;
	}

	public void setTitle(final String title) {
		mTitle = title;
	}

	public void setContentId(final String contentId) {
		mContentId = contentId;
	}

}
