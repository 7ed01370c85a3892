/*
 * Models one coupon from the coupon list: identity, names, image URL, validity dates, status codes
 * and sort and display keys, all as raw strings with getters only. The nested Type enum holds the
 * category codes "1" to "5", and getCouponUseStatus chooses between a newer status key and an
 * older one.
 */
package jp.co.sellalix.app.model.api.response.mypage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**************************************************************************/
/*
	概要		: クーポン一覧取得レスポンス
	備考		: なし
/*************************************************************************/
@SuppressWarnings("unused")
public class Coupon {

	// 処理区分列挙
	public enum Type {
		/**
		 * Each constant holds its string code. Type has no lookup from a code back to a constant,
		 * so a parsed string must be matched against getType().
		 */
		SEGMENT("1"),      // セグメント
		DOWNLOAD("2"),     // ダウンロード型
		UNIT("3"),         // 作戦ユニットタグ
		CAMPAIGN("4"),     // キャンペーン
		CRM("5");          // CRM

		// 内部処理用
		private final String type;

		Type( final String type ) { this.type = type; }

		/**
		 * Returns the wire code; for example, CAMPAIGN gives "4".
		 */
		public String getType() { return this.type;}

	}

	/** クーポンID */
	@Expose
	@SerializedName("coupon_id")
	private String mCouponId;

	/** クーポン処理区分 */
	@Expose
	@SerializedName("coupon_kbn")
	private String mCouponKbn;

	/** クーポン種別 */
	@Expose
	@SerializedName("coupon_type")
	private String mCouponType;

	/** クーポン名 */
	@Expose
	@SerializedName("coupon_name")
	private String mCouponName;

	/** クーポン画像URL */
	@Expose
	@SerializedName("coupon_img_url")
	private String mCouponImgUrl;

	/** クーポン使用区分 */
	@Expose
	@SerializedName("coupon_use_sta")
	private String mOldCouponUseStatus;

	/** 抽出用クーポン使用状況 */
	@Expose
	@SerializedName("fdsply_coupon_use_sta")
	private String mCouponUseStatus;

	/** クーポン使用開始日 */
	@Expose
	@SerializedName("coupon_use_str_tmp")
	private String mCouponUseStrTmp;

	/** クーポン使用終了日 */
	@Expose
	@SerializedName("coupon_use_end_tmp")
	private String mCouponUseEndTmp;

	/** クーポン特別報告 */
	@Expose
	@SerializedName("coupon_specialreport")
	private String mCouponSpecialReport;

	/** クーポンSEQNO */
	@Expose
	@SerializedName("coupon_seq_no")
	private String mCouponSeqNo;

	/**  クーポン販促対象 */
	@Expose
	@SerializedName("coupon_slsprmtn_trgt")
	private String mCouponSlsprmtnTrgt;

	/** クーポン特別申出 */
	@Expose
	@SerializedName("coupon_special_mttr")
	private String mCouponSpecialMttr;

	/** AIランクフラグ */
	@Expose
	@SerializedName("ai_renk_flg")
	private String mAiRankFlg;

	/** 表示ステータス */
	@Expose
	@SerializedName("disp_state")
	private String mDispState;

	/** ソート用クーポン状態 */
	@Expose
	@SerializedName("sort_yo_coupon_use_sta")
	private String mSortCouponUseStatus;

	/** クーポン取得日時 */
	@Expose
	@SerializedName("coupon_acquisition_tmp")
	private String mCouponAcquisitionTmp;

	/** AIランクフラグ */
	public String getAiRankFlg() {
		return mAiRankFlg;
	}

	/** クーポン取得日時 */
	public String getCouponAcquisitionTmp() {
		return mCouponAcquisitionTmp;
	}

	/** クーポンID */
	public String getCouponId() {
		return mCouponId;
	}

	/** クーポン画像URL */
	public String getCouponImgUrl() {
		return mCouponImgUrl;
	}

	/** クーポン処理区分 */
	public String getCouponKbn() {
		// Raw processing-category code; nothing in this class converts it to Type.
		return mCouponKbn;
	}

	/** クーポン名 */
	public String getCouponName() {
		return mCouponName;
	}

	/** クーポンSEQNO */
	public String getCouponSeqNo() {
		return mCouponSeqNo;
	}

	/**  クーポン販促対象 */
	public String getCouponSlsprmtnTrgt() {
		return mCouponSlsprmtnTrgt;
	}

	/** クーポン特別申出 */
	public String getCouponSpecialMttr() {
		return mCouponSpecialMttr;
	}

	/** クーポン特別報告 */
	public String getCouponSpecialReport() {
		return mCouponSpecialReport;
	}

	/** クーポン種別 */
	public String getCouponType() {
		return mCouponType;
	}


	/** クーポン使用終了日 */
	public String getCouponUseEndTmp() {
		return mCouponUseEndTmp;
	}

	/** 抽出用クーポン使用状況 */
	public String getCouponUseStatus() {

		// Prefers the newer fdsply_coupon_use_sta value and falls back to coupon_use_sta only when
		// the newer value is null. For example, a response with only coupon_use_sta = "2" yields
		// "2", and one with both keys yields the newer value. An empty string is not null, so an
		// empty newer value is returned instead of the older one.
		if(null != mCouponUseStatus){

			return mCouponUseStatus;

		}else{

			return mOldCouponUseStatus;
		}

	}

	/** クーポン使用開始日 */
	public String getCouponUseStrTmp() {
		// Start and end dates are unparsed strings in whatever form the server sends.
		return mCouponUseStrTmp;
	}

	/** 表示ステータス */
	public String getDispState() {
		return mDispState;
	}

	/** ソート用クーポン状態 */
	public String getSortCouponUseStatus() {
		return mSortCouponUseStatus;
	}
}
