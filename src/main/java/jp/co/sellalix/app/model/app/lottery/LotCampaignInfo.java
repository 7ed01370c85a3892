/*
 * Holds one lottery campaign entry for the campaign list, filled from a LotCampaignDispInfo
 * response or from a Parcel, and identified by its ID in equals. The date getters all go through
 * formatDateString. It parses the stored start or end string with the date_format3 pattern and
 * reformats it with an output pattern the caller picks. It returns an empty string when the input
 * is null or parsing fails. The nested Pair class groups entries two at a time for rows of the
 * list.
 */
package jp.co.sellalix.app.model.app.lottery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignDispInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

/*
 *  抽選キャンペーンモデルクラス
*/
public class LotCampaignInfo extends AppModelBase implements Parcelable, Serializable{
	
	public static final String ETHICAL_DISP_MTTR = "2";
	public static final String GOKOICHI_DISP_MTTR = "1";

	/** ID */
	private String mId;
	
	/** タイプ */
	private String mType;
	/** 名称情報 */
	private String mName;
	/** 抽選可能数 */
	private String mRealizedNum;
	/** 抽選済数 */
	private String mGaugeNum;
	/** 開始 */
	private String mStartTime;
	/** 終了 */
	private String mEndTime;
	private String mDispMttrRepNecessity;
	/** 達成表示フラグ */
	private String mAchieveFlg;

	/**
	 * コンストラクタ
	 * 
	 * @param info 抽選キャンペーントップ画面表示レスポンス情報
	 */
	public LotCampaignInfo(LotCampaignDispInfo info) {
		setId(info.getLotCampaignId());
		setType(info.getLotCampaignType());
		setName(info.getLotCampaignName());
		setRealizedNum(info.getLotCampaignRealizedNum());
		setGaugeNum(info.getLotCampaignGaugeNum());
		setStartTime(info.getLotCampaignStrTmp());
		setEndTime(info.getLotCampaignEndTmp());
		setDispMttrRepNecessity(info.getDispMttrRepNecessity());
		setAchieveFlg(info.getAchieveFlg());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the ID. Two instances with the same non-null ID are equal
		// whatever their other fields hold, and an instance whose ID is null is never equal to any
		// object.
		if (obj == null) {
			return false;
		}
		if (mId == null) {
			return false;
		}
		if (!(obj instanceof LotCampaignInfo)) {
			return false;
		}
		LotCampaignInfo compare = (LotCampaignInfo) obj;
		return mId.equals(compare.getId());
	}
	
	public String getAchieveFlg() {
		return mAchieveFlg;
	}

	public String getDispMttrRepNecessity() {
		return mDispMttrRepNecessity;
	}

	/**
	 * 終了を取得する
	 * 
	 * @param なし
	 * @return mEndTime 終了日時
	 */
	public String getEndTime() {
		return mEndTime;
	}

	/**
	 * The three end-date getters differ only in the output pattern resource they pass to
	 * formatDateString; each one parses mEndTime the same way.
	 */
	public String getEndTimeMonthAndDay(Context context) {
		final String FORMAT = context.getString(R.string.lotcampaign_date_format_month_and_day);
		return formatDateString(mEndTime, FORMAT, context);
	}

	/**
	 * 画面表示用の終了日時を取得する
	 * @param context context
	 * @return END
	 */
	public String getEndTimeText(Context context) {
		final String FORMAT = context.getString(R.string.lotcampaign_date_format);
		return formatDateString(mEndTime, FORMAT, context);
	}

	public String getEndTimeYear(Context context) {
		final String FORMAT = context.getString(R.string.lotcampaign_date_format_only_year);
		return formatDateString(mEndTime, FORMAT, context);
	}

	/**
	 * 抽選済数
	 * @param なし
	 * @return mGaugeNum 抽選済数
	 */
	public String getGaugeNum() {
		return (mGaugeNum == null)? "" : mGaugeNum;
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
	 * 名称情報を取得する
	 * 
	 * @param なし
	 * @return mName 名称情報
	 */
	public String getName() {
		return (mName == null)? "" : mName;
	}

	/**
	 * 抽選可能数
	 * @param なし
	 * @return mRealizedNum 抽選可能数
	 */
	public String getRealizedNum() {
		return (mRealizedNum == null)? "" : mRealizedNum;
	}

	/**
	 * 開始を取得する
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
	 * @param context context
	 * @return START
	 */
	public String getStartTimeText(Context context) {
		// The start date uses its own output pattern resource, so its text can differ in shape
		// from the end-date texts.
		final String FORMAT = context.getString(R.string.date_format_from);
		return formatDateString(mStartTime, FORMAT, context);
	}

	/**
	 * タイプ
	 * @param type 未使用
	 * @return mType タイプ
	 */
	public String getType(String type) {
		return mType;
	}

	/**
	 * Only the exact string "1" counts as achieved; null, "0" or any other value gives false.
	 */
	public boolean isAchieve(){
		return "1".equals(mAchieveFlg);
	}
	
	public void setAchieveFlg(String achieveFlg) {
		mAchieveFlg = achieveFlg;
	}
	
	/**
	 * 抽選キャンペーントップ画面への表示要否
	 * @param disp 抽選キャンペーントップ画面への表示要否
	 * @return なし
	 */
	public void setDispMttrRepNecessity(String disp) {
		mDispMttrRepNecessity = disp;
	}
	/**
	 * 終了を設定する
	 * 
	 * @param time 終了
	 * @return なし
	 */
	public void setEndTime(String time) {
		this.mEndTime = time;
	}

	/**
	 * 抽選済数
	 * 
	 * @param num 抽選済数
	 * @return なし
	 */
	public void setGaugeNum(String num) {
		this.mGaugeNum = num;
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
	 * 名称情報を設定する
	 * 
	 * @param name 名称情報
	 * @return なし
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * 抽選可能数
	 * 
	 * @param num 抽選可能数
	 * @return なし
	 */
	public void setRealizedNum(String num) {
		this.mRealizedNum = num;
	}

	/**
	 * 開始を設定する
	 * 
	 * @param time 開始日時
	 * @return なし
	 */
	public void setStartTime(String time) {
		this.mStartTime = time;
	}

	/**
	 * タイプを設定する
	 * 
	 * @param type タイプ
	 * @return なし
	 */
	public void setType(String type) {
		this.mType = type;
	}
	/**
	 * 日付情報をフォーマットする
	 * 
	 * @param raw 日付文字列
	 * @param format 出力フォーマット
	 * @param context コンテキスト
	 * @return フォーマット後の日付（失敗時は空文字）
	 */
	private String formatDateString(String raw, String format, Context context) {
		// A null input returns empty without creating a formatter. A string that fails to parse is
		// logged and also gives empty, since ret is replaced only after a successful format.
		if (raw == null) {
			return "";
		}
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
		// Input strings are always read with date_format3, whatever output pattern the caller asks
		// for.
		sdf.applyPattern(context.getString(R.string.date_format3));
		String ret = "";
		try { 
			// 文字列を日付型に変換 
			Date date = sdf.parse(raw);
			// 日付型を文字列に変換
			sdf.applyPattern(format);
			ret = sdf.format(date);
		} catch(ParseException e) { 
			Logger.logError(e);
		} 
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// The fields are written in the same order the Parcel constructor reads them, so moving
		// one line on either side shifts every later field.
		out.writeString(mId);
		out.writeString(mType);
		out.writeString(mName);
		out.writeString(mRealizedNum);
		out.writeString(mGaugeNum);
		out.writeString(mStartTime);
		out.writeString(mEndTime);
		out.writeString(mDispMttrRepNecessity);
		// A null achieve flag is written as "0". After a round trip, getAchieveFlg returns "0"
		// instead of null, while isAchieve still returns false.
		out.writeString(mAchieveFlg == null ? "0" : mAchieveFlg);
	}

	public static final Parcelable.Creator<LotCampaignInfo> CREATOR = new Parcelable.Creator<LotCampaignInfo>() {
		@Override
		public LotCampaignInfo createFromParcel(Parcel in) {
			return new LotCampaignInfo(in);
		}

		@Override
		public LotCampaignInfo[] newArray(int size) {
			return new LotCampaignInfo[size];
		}
	};

	protected LotCampaignInfo(Parcel in) {
		mId = in.readString();
		mType = in.readString();
		mName = in.readString();
		mRealizedNum = in.readString();
		mGaugeNum = in.readString();
		mStartTime = in.readString();
		mEndTime = in.readString();
		mDispMttrRepNecessity = in.readString();
		mAchieveFlg = in.readString();
	}

	/**
	 * 抽選一覧のペア用クラス
	 *
	 */
	public static class Pair implements Serializable {
		/** シリアルバージョンUID  */
		private static final long serialVersionUID = -1L;
		private LotCampaignInfo left;
		private LotCampaignInfo right;
		
		/**
		 * Takes items from the front of the given list two at a time and removes them, so the
		 * caller's list is empty afterwards. For example, five entries A to E give the pairs
		 * (A,B), (C,D) and (E,null). A null or empty input returns an empty list.
		 */
		public static ArrayList<Pair> createPairList(List<LotCampaignInfo> list) {
			ArrayList<Pair> pairs = new ArrayList<Pair>();
			if (list != null && list.size() > 0) {
				while (list.size() > 0) {
					Pair p = new Pair();
					p.left = list.get(0);
					list.remove(0);
					if (list.size() > 0) {
						p.right = list.get(0);
						list.remove(0);
					}
					pairs.add(p);
				}
			}
			return pairs;
		}
		public LotCampaignInfo getLeft() {
			return left;
		}
		public LotCampaignInfo getRight() {
			return right;
		}
		public void setLeft(LotCampaignInfo left) {
			this.left = left;
		}
		public void setRight(LotCampaignInfo right) {
			this.right = right;
		}
	}
}
