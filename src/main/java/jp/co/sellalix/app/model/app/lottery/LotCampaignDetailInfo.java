/*
 * Holds the data for one lottery campaign's detail screen. It is copied field by field from a
 * LotCampaignDetailDispInfo response object or rebuilt from a Parcel. Most text getters turn a
 * null string into an empty string. The two date getters re-parse the stored timestamp strings
 * with the date_format3 resource pattern, reformat them with year_mouth_day_date_format3, and log
 * the error and return empty text if parsing fails. The prize and timeline lists are set only
 * through their setters, because the response constructor and the Parcel round trip carry just the
 * eight string fields.
 */
package jp.co.sellalix.app.model.app.lottery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignDetailDispInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * 抽選キャンペーン詳細情報
 */
public class LotCampaignDetailInfo extends AppModelBase  implements Parcelable {
	
	/** 抽選キャンペーン表示名 */
	private String mLotCampaignName;
	/** 抽選キャンペーン解説 */
	private String mLotCampaignExplain;
	/** 抽選可能数 */
	private String mRealizedNum;
	/** 抽選済数 */
	private String mGaugeNum;
	/**
	 * The purchase period start and end and the entry deadline are kept as the raw response
	 * strings, and the Text getters format them again on every call.
	 */
	private String mLotCampaignStrTmp;	//抽選対象商品購入期間開始
	private String mLotCampaignEndTmp;
	private String mLotEntryEndTmp;
	private String mLotType; //抽選種別
	/**
	 * Each list is kept as the same object passed to its setter and returned as that object by its
	 * getter, so it may be null.
	 */
	private ArrayList<LotCampaignPrizeInfo> mLotCampaignPrizeInfos;
	private ArrayList<LotCampaignTimeLineInfo> mLotCampaignTimeLineInfo;

	/** 抽選対象商品購入期間開始終了 */
	public String getDateTimeText(Context context) {
		// Both ends are required; if either one is null, the method returns an empty string rather
		// than a one-sided range.
		if(mLotCampaignStrTmp != null && mLotCampaignEndTmp != null ) {
			SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
			sdf.applyPattern(context.getString(R.string.date_format3));
			String dateTimeText = "";
			try { 
				// 文字列を日付型に変換 
				Date date = sdf.parse(mLotCampaignStrTmp);
				// 日付型を文字列に変換
				sdf.applyPattern(context.getString(R.string.year_mouth_day_date_format3));
				dateTimeText = sdf.format(date);
				// The pattern must be set back to the input format before the end value is parsed,
				// because the formatter still holds the output pattern it used for the start
				// value.
				sdf.applyPattern(context.getString(R.string.date_format3));
				date = sdf.parse(mLotCampaignEndTmp);
				sdf.applyPattern(context.getString(R.string.year_mouth_day_date_format3));
				// Start and end are joined by a full-width tilde, so a formatted start S and end E
				// give "S～E".
				dateTimeText = dateTimeText + "～" + sdf.format(date);
			} catch(ParseException e) { 
				Logger.logError(e);
				// This reset throws away start text already built, so an end value that fails to
				// parse gives an empty string instead of half a range.
				dateTimeText = "";
			} 
			return dateTimeText;
		}else{
			String dateTimeText = "";
			return dateTimeText;
		}
	}

	/** 応募終了時間 */
	public String getEntryTimeText(Context context) {
		// A null deadline returns empty. A parse failure also returns empty, because format keeps
		// its initial value.
		if (mLotEntryEndTmp == null) {
			return "";
		}
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
		sdf.applyPattern(context.getString(R.string.date_format3));
		String format = "";
		try { 
			Date date = sdf.parse(mLotEntryEndTmp);
			sdf.applyPattern(context.getString(R.string.year_mouth_day_date_format3));
			format = sdf.format(date);
		} catch(ParseException e) { 
			Logger.logError(e);
		} 
		return format;
	}
	
	/** 抽選済数 */
	public String getGaugeNum() {
		// Returns an empty string for null, as the explain, name and realized-number getters also
		// do. The raw date and type getters return null unchanged.
		return (mGaugeNum == null)? "" : mGaugeNum;
	}

	/** 抽選対象商品購入期間 終了 */
	public String getLotCampaignEndTmp() {
		return mLotCampaignEndTmp;
	}

	/**
	 * 抽選キャンペーン解説
	 */
	
	public String getLotCampaignExplain() {
		return (mLotCampaignExplain == null)? "" : mLotCampaignExplain;
	}
	
	/** 抽選キャンペーン表示名 */
	public String getLotCampaignName() {
		return (mLotCampaignName == null)? "" : mLotCampaignName;
	}

	/** 当選情報 */
	public ArrayList<LotCampaignPrizeInfo> getLotCampaignPrizeInfos() {
		return mLotCampaignPrizeInfos;
	}

	/** 抽選対象商品購入期間 開始 */
	public String getLotCampaignStrTmp() {
		return mLotCampaignStrTmp;
	}

	public ArrayList<LotCampaignTimeLineInfo> getLotCampaignTimeLineInfos() {
		return mLotCampaignTimeLineInfo;
	}

	/** 応募終了日時 */
	public String getLotEntryEndTmp() {
		return mLotEntryEndTmp;
	}

	/** 抽選種別 */
	public String getLotType() {
		return mLotType;
	}

	/** 抽選可能数*/
	public String getRealizedNum() {
		return (mRealizedNum == null)? "" : mRealizedNum;
	}

	/** 抽選種別が"5"かどうか */
	public Boolean isRewardLotType() {
		// Returns true only when the stored type is exactly the string "5". A null type gives
		// false instead of throwing.
		if(getLotType() != null){
			if(getLotType().equals("5")){
				return true;
			}else{ return false; }
		}
		return false;
	}

	/** 抽選済数 */
	public void setGaugeNum(String num) {
		mGaugeNum = num;
	}

	/** 抽選対象商品購入期間 終了 */
	public void setLotCampaignEndTmp(String lotCampaignEndTmp) {
		mLotCampaignEndTmp = lotCampaignEndTmp;
	}

	/** 抽選キャンペーン解説 */
	public void setLotCampaignExplain(String explain) {
		mLotCampaignExplain = explain;
	}

	/** 抽選キャンペーン表示名 */
	public void setLotCampaignName(String name) {
		mLotCampaignName = name;
	}

	/** 当選情報*/
	public void setLotCampaignPrizeInfos(ArrayList<LotCampaignPrizeInfo> lotCampaignPrizeInfo) {
		mLotCampaignPrizeInfos = lotCampaignPrizeInfo;
	}

	/** 抽選対象商品購入期間 開始 */
	public void setLotCampaignStrTmp(String lotCampaignStrTmp) {
		mLotCampaignStrTmp = lotCampaignStrTmp;
	}

	public void setLotCampaignTimeLineInfos(ArrayList<LotCampaignTimeLineInfo> lotCampaignTimeLineInfo) {
		mLotCampaignTimeLineInfo = lotCampaignTimeLineInfo;
	}

	/** 応募終了日時 */
	public void setLotEntryEndTmp(String lotEntryEndTmp) {
		mLotEntryEndTmp = lotEntryEndTmp;
	}

	/** 抽選種別*/
	public void setLotType(String lotType) {
		mLotType = lotType;
	}

	/** 抽選可能数*/
	public void setRealizedNum(String num) {
		mRealizedNum = num;
	}
	/**
	 * コンストラクタ
	 * 
	 * @param info 抽選キャンペーン詳細レスポンス情報
	 */
	public LotCampaignDetailInfo(LotCampaignDetailDispInfo info) {
		setLotCampaignName(info.getLotCampaignName());
		setLotCampaignExplain(info.getLotCampaignExplain());
		setRealizedNum(info.getRealizedNum());
		setGaugeNum(info.getGaugeNum());
		setLotCampaignStrTmp(info.getLotCampaignStrTmp());
		setLotCampaignEndTmp(info.getLotCampaignEndTmp());
		setLotEntryEndTmp(info.getLotEntryEndTmp());
		setLotType(info.getLotType());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		
		// The write order must match the read order in the Parcel constructor, because values are
		// read back by position and not by name.
		out.writeString(mLotCampaignName);			//抽選キャンペーン表示名
		out.writeString(mLotCampaignExplain);		//抽選キャンペーン解説
		out.writeString(mRealizedNum);				//抽選可能数
		out.writeString(mGaugeNum);					//抽選済数
		out.writeString(mLotCampaignStrTmp);		//抽選対象商品購入期間開始
		out.writeString(mLotCampaignEndTmp);		//抽選対象商品購入期間終了
		out.writeString(mLotEntryEndTmp);			//応募受付終了
		out.writeString(mLotType);					//抽選種別
		
	}
	
	public static final Parcelable.Creator<LotCampaignDetailInfo> CREATOR = new Parcelable.Creator<LotCampaignDetailInfo>() {
        @Override
        public LotCampaignDetailInfo createFromParcel(Parcel in) {
            return new LotCampaignDetailInfo(in);
        }

        @Override
        public LotCampaignDetailInfo[] newArray(int size) {
            return new LotCampaignDetailInfo[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; the two list fields are not in the
     * parcel and stay null.
     */
    protected LotCampaignDetailInfo(Parcel in) {
    	mLotCampaignName  = in.readString();
    	mLotCampaignExplain = in.readString();
    	mRealizedNum = in.readString();
    	mGaugeNum = in.readString();
    	mLotCampaignStrTmp = in.readString();
    	mLotCampaignEndTmp = in.readString();
    	mLotEntryEndTmp = in.readString();
    	mLotType = in.readString();
    }
	    
}
