/*
 * Holds one timeline entry of a lottery campaign, made of an ID, a message and a date string,
 * copied from a LotCampaignTimeLine response or rebuilt from a Parcel. getDateApply reformats the
 * stored date from the date_format3 pattern into year_mouth_day_date_format3. Unlike the campaign
 * models' date getters, it falls back to the raw string rather than an empty one when parsing
 * fails.
 */
package jp.co.sellalix.app.model.app.lottery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignTimeLine;
import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * 抽選キャンペーンタイムラインクラス
 */
public class LotCampaignTimeLineInfo extends AppModelBase implements Parcelable {
	
	/** ID */
	private String mID;
	/** メッセージ */
	private String mMsg;
	/** 日付 */
	private String mDate;
	
	/**
	 * LotCampaignTimeLineInfoコンストラクタ
	 * 
	 * @param info LotCampaignTimeLineレスポンス情報
	 */
	public LotCampaignTimeLineInfo(LotCampaignTimeLine info) {
		setID(info.getLotCampaignTimeLineId());
		setMessage(info.getLotCampaignTimeLineMsg());
		setDate(info.getLotCampaignGaugeGetTmp());
	}

	/**
	 * 日付情報を取得する
	 * 
	 * @param なし
	 * @return 日付情報
	 */
	public String getDate() {
		return mDate;
	}

	/**
	 * 日付情報をフォーマットする
	 * 
	 * @param context コンテキスト
	 * @return フォーマット後の日付（失敗時は元の日付情報）
	 */
	public String getDateApply(Context context) {
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
		sdf.applyPattern(context.getString(R.string.date_format3));
		// ret starts as the raw date, so a ParseException leaves the original text as the result.
		String ret = mDate;
		try { 
			// 文字列を日付型に変換 
			Date date = sdf.parse(mDate);
			// 日付型を文字列に変換
			sdf.applyPattern(context.getString(R.string.year_mouth_day_date_format3));
			ret = sdf.format(date);
		} catch(ParseException e) { 
			Logger.logError(e);
		} 
		return ret;
	}

	/**
	 * キャンペーンタイムラインIDを取得する
	 * 
	 * @param なし
	 * @return ID
	 */
	public String getID() {
		return mID;
	}

	/**
	 * メッセージ情報を取得する
	 * 
	 * @param なし
	 * @return メッセージ情報
	 */
	public String getMessage() {
		return mMsg;
	}

	/**
	 * 日付情報を設定する
	 * 
	 * @param date 日付情報
	 * @return なし
	 */
	public void setDate(String date) {
		this.mDate = date;
	}

	/**
	 * キャンペーンタイムラインIDを設定する
	 * 
	 * @param id キャンペーンタイムラインID
	 * @return なし
	 */
	public void setID(String id) {
		this.mID = id;
	}
	
	/**
	 * メッセージ情報を設定する
	 * 
	 * @param msg メッセージ情報
	 * @return なし
	 */
	public void setMessage(String msg) {
		this.mMsg = msg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// The fields are written as date, message, ID, which is not their declaration order. The
		// Parcel constructor reads them in this same order, so both must change together.
		out.writeString(mDate);
		out.writeString(mMsg);
		out.writeString(mID);
	}

	public static final Parcelable.Creator<LotCampaignTimeLineInfo> CREATOR = new Parcelable.Creator<LotCampaignTimeLineInfo>() {
        @Override
        public LotCampaignTimeLineInfo createFromParcel(Parcel in) {
            return new LotCampaignTimeLineInfo(in);
        }

        @Override
        public LotCampaignTimeLineInfo[] newArray(int size) {
            return new LotCampaignTimeLineInfo[size];
        }
    };

    protected LotCampaignTimeLineInfo(Parcel in) {
    	mDate = in.readString();
    	mMsg = in.readString();
    	mID = in.readString();
    }
    
}
