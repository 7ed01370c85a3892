package jp.co.sellalix.app.model.app.introduction;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.introduction.IntroductionCampaignInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * プレゼントキャンペーン情報
 */
public class IntroductionCampaign extends AppModelBase implements Serializable {

	/** 開催中 */
	public static final String STATUS_ACTIVE = "0";
	/** 開催前 */
	public static final String STATUS_BEFORE = "1";
	/** 終了済み */
	public static final String STATUS_AFTER = "2";
	/** ステータス異常 */
	public static final String STATUS_ERROR = "3";

	/** ID */
	private String mId;
	/** 名称情報 */
	private String mName;
	/** 開始日時 */
	private String mStartTime;
	/** 終了日時 */
	private String mEndTime;
	/** ステータス */
	private String mStatus;
	/** プレゼント可能本数 */
	private String mLimit;
	
	/**
	 * コンストラクタ
	 * 
	 * @param coupon キャンペーン情報
	 */
	public IntroductionCampaign(IntroductionCampaignInfo coupon) {
		// Fields are copied from the response as they are, with no parsing or checks. A null
		// coupon throws NullPointerException.
		this.setId(coupon.getId());
		this.setName(coupon.getName());
		this.setStartTime(coupon.getStart());
		this.setEndTime(coupon.getEnd());
		this.setEndTime(coupon.getEnd());
		this.setStatus(coupon.getStatus());
		this.setLimit(coupon.getLimit());
	}

	/**
	 * 終了日時を取得する
	 * 
	 * @param なし
	 * @return mEndTime 終了日時
	 */
	public String getEndTime() {
		return mEndTime;
	}

	/**
	 * 画面表示用の終了日時を取得する
	 * 
	 * @param context コンテキスト
	 * @return format 終了日時（フォーマット後）
	 */
	public String getEndTimeText(Context context) {
		// A null end time gives "" without trying to parse. A value that does not parse is logged
		// and also gives "".
		if (mEndTime == null) {
			return "";
		}
		// A new formatter is made on every call. SimpleDateFormat is not thread-safe, and its
		// pattern is switched below, so one instance must not be shared.
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
		// The stored value must match date_format3. Parsing has to happen before the pattern is
		// switched to the display format.
		sdf.applyPattern(context.getString(R.string.date_format3));
		String format = "";
		try { 
			// 文字列を日付型に変換 
			Date date = sdf.parse(mEndTime);
			// 日付型を文字列に変換
			sdf.applyPattern(context.getString(R.string.year_mouth_day_date_format3));
			format = sdf.format(date);
		} catch(ParseException e) { 
			Logger.logError(e);
		} 
		return format;
	}

	/**
	 * IDを取得する
	 * 
	 * @param なし
	 * @return mId ID
	 */
	public String getId() {
		return mId;
	}

	/**
	 * プレゼント可能本数を取得する
	 * 
	 * @param なし
	 * @return mLimit プレゼント可能本数（未設定時は"0"）
	 */
	public String getLimit() {
		// Both null and empty report "0", so callers always get a non-empty string.
		if (TextUtils.isEmpty(mLimit)) {
			return "0";
		}
		return mLimit;
	}

	/**
	 * 名称情報を取得する
	 * 
	 * @param なし
	 * @return mName 名称情報
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 開始日時を取得する
	 * 
	 * @param なし
	 * @return mStartTime 開始日時
	 */
	public String getStartTime() {
		return mStartTime;
	}

	/**
	 * 画面表示用の開始日時を取得する
	 * 
	 * @param context コンテキスト
	 * @return format 開始日時（フォーマット後）
	 */
	public String getStartTimeText(Context context) {
		// This follows the same rules as getEndTimeText: null or unparsable input gives "".
		if (mStartTime == null) {
			return "";
		}
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
		sdf.applyPattern(context.getString(R.string.date_format3));
		String format = "";
		try { 
			// 文字列を日付型に変換 
			Date date = sdf.parse(mStartTime);
			// 日付型を文字列に変換
			sdf.applyPattern(context.getString(R.string.year_mouth_day_date_format3));
			format = sdf.format(date);
		} catch(ParseException e) { 
			Logger.logError(e);
		} 
		return format;
	}

	/**
	 * ステータスを取得する
	 * 
	 * @param なし
	 * @return mStatus ステータス
	 */
	public String getStatus() {
		return mStatus;
	}

	/**
	 * 終了日時を設定する
	 * 
	 * @param endTime 終了日時
	 * @return なし
	 */
	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}

	/**
	 * IDを設定する
	 * 
	 * @param id ID
	 * @return なし
	 */
	public void setId(String id) {
		this.mId = id;
	}

	/**
	 * プレゼント可能本数を設定する
	 * 
	 * @param limit プレゼント可能本数
	 * @return なし
	 */
	public void setLimit(String limit) {
		this.mLimit = limit;
	}
	
	/**
	 * 名称情報を設定する
	 * 
	 * @param name 名称情報
	 * @return なし
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * 開始日時を設定する
	 * 
	 * @param startTime 開始日時
	 * @return なし
	 */
	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}

	/**
	 * ステータスを設定する
	 * 
	 * @param status ステータス
	 * @return なし
	 */
	public void setStatus(String status) {
		this.mStatus = status;
	}

}
