/*
 * Holds one prize line of a lottery campaign, copied from a LotCampaignPrizeDispInfo response or
 * rebuilt from a Parcel. For display, it joins the grade name and prize name with a separator
 * string resource.
 */
package jp.co.sellalix.app.model.app.lottery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignPrizeDispInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

/*
 *  抽選キャンペーン当選情報
*/
public class LotCampaignPrizeInfo extends AppModelBase implements Parcelable {
	
	/** 当選等級名 */
	private String mGradeName;
	/** 当選賞品名 */
	private String mPrizeName;

	/**
	 * コンストラクタ
	 * 
	 * @param info 当選情報レスポンス情報
	 */
	public LotCampaignPrizeInfo(LotCampaignPrizeDispInfo info) {
		setGradeName(info.getGradeName());
		setPrizeName(info.getPrizeName());
	}

	/**
	 * 当選等級名を取得する
	 * 
	 * @param なし
	 * @return mGradeName 当選等級名
	 */
	public String getGradeName() {
		return mGradeName;
	}

	/**
	 * 当選賞品名を取得する
	 * 
	 * @param なし
	 * @return mPrizeName 当選賞品名
	 */
	public String getPrizeName() {
		return mPrizeName;
	}

	/**
	 * 当選情報を取得する
	 * 
	 * @param context コンテキスト
	 * @return 当選等級名と当選賞品名をつなげた当選情報
	 */
	public String getPrizeText(Context context) {
		// The result is the grade name, then the lotcampaign_detail_prize_text resource, then the
		// prize name. String concatenation writes a null name as the text null.
		return mGradeName + context.getString(R.string.lotcampaign_detail_prize_text) + mPrizeName;
	}

	/**
	 * 当選等級名を設定する
	 * 
	 * @param name 当選等級名
	 * @return なし
	 */
	public void setGradeName(String name) {
		this.mGradeName = name;
	}

	/**
	 * 当選賞品名を設定する
	 * 
	 * @param name 当選賞品名
	 * @return なし
	 */
	public void setPrizeName(String name) {
		this.mPrizeName = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// The grade name is written first and the prize name second, the order the Parcel
		// constructor reads them back.
		out.writeString(mGradeName);
		out.writeString(mPrizeName);
	}

	public static final Parcelable.Creator<LotCampaignPrizeInfo> CREATOR = new Parcelable.Creator<LotCampaignPrizeInfo>() {
        @Override
        public LotCampaignPrizeInfo createFromParcel(Parcel in) {
            return new LotCampaignPrizeInfo(in);
        }

        @Override
        public LotCampaignPrizeInfo[] newArray(int size) {
            return new LotCampaignPrizeInfo[size];
        }
    };

    protected LotCampaignPrizeInfo(Parcel in) {
    	mGradeName = in.readString();
    	mPrizeName = in.readString();
    }

}
