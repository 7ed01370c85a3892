/*
 * Holds one lottery campaign entry for the individual campaign list. It is built from an API
 * display record or rebuilt from a Parcel when passed between Android components. The entry time
 * is kept as a raw string and reformatted on demand: each entry-time getter picks an output
 * pattern resource, and formatDateString parses the raw string with a fixed input pattern before
 * formatting it. Equality rests on the campaign id alone, and writeToParcel and the Parcel
 * constructor must keep the same field order.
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
import jp.co.sellalix.app.model.api.response.lottery.LotTargetDispInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * 個別キャンペーン一覧 キャンペーン情報
 */
public class LotTargetInfo extends AppModelBase implements Parcelable {
    /**
     * 個別キャンペーン区分
     */
    private String mType;

    /**
     * 個別キャンペーン通番
     */
    private String mSeqNo;

    /**
     * 個別キャンペーン名
     */
    private String mName;

    /**
     * 個別キャンペーン応募時点表示
     */
    private String mEntryTime;

    /**
     * 個別キャンペーンtopページ遷移先URL
     */
    private String mTopUrl;

    /**
     * 個別キャンペーンID
     */
    private String mId;
    /**
     * 個別キャンペーン修復可否必要性区分
     */
    private String mDispMttrRepNecessity;

    /**
     * Copies every field from the API record; the API's entry value becomes mEntryTime, which the
     * date getters later parse.
     */
    public LotTargetInfo(LotTargetDispInfo regular) {
        setId(regular.getLotCampaignId());
        setSeqNo(regular.getLotCampaignSeqNo());
        setType(regular.getLotCampaignType());
        setName(regular.getLotCampaignName());
        setEntryTime(regular.getLotCampaignEntryTmp());

        setTopUrl(regular.getLotCampaignTopUrl());
        setDispMttrRepNecessity(regular.getDispMttrRepNecessity());
    }

    /**
     * Parses showDate with the date_format3 resource pattern, then formats the Date with the given
     * pattern; returns an empty string when showDate is null or fails to parse, logging the parse
     * error.
     */
    private String formatDateString(String showDate, String format, Context context){
        if (showDate == null) {
            return "";
        }

        // A new formatter is made on each call, so switching its pattern below affects no other
        // caller.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
        sdf.applyPattern(context.getString(R.string.date_format3));

        try {
            Date date = sdf.parse(showDate);
            // The same instance is reused for output by swapping in the target pattern after
            // parsing.
            sdf.applyPattern(format);
            return sdf.format(date);

        } catch (ParseException pe) {
            Logger.logError(pe);
        }

        return "";
    }

    /**
     * Full display form of the entry time; the Year and MonthAndDay getters below differ only in
     * the pattern resource they pass.
     */
    public String getEntryTimeText(Context context) {
        String format = context.getString(R.string.lotcampaign_date_format);
        return formatDateString(mEntryTime, format, context);
    }

    public String getEntryTimeYear(Context context) {
        String format = context.getString(R.string.lotcampaign_date_format_only_year);
        return formatDateString(mEntryTime, format, context);
    }

    public String getEntryTimeMonthAndDay(Context context) {
        String format = context.getString(R.string.lotcampaign_date_format_month_and_day);
        return formatDateString(mEntryTime, format, context);
    }


    /**
     * Two entries are equal only when this id is non-null and matches the other's id; with a null
     * id, even comparing an instance with itself returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && mId != null) {
            if (obj instanceof LotTargetInfo) {
                return mId.equals(((LotTargetInfo)obj).getId());
            }

        }
        return false;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getType(String id) {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Never returns null: a null name comes back as an empty string.
     */
    public String getName() {
        return mName != null ? mName : "";
    }

    public void setSeqNo(String seqNo) {
        this.mSeqNo = seqNo;
    }

    public String getSeqNo() {
        return mSeqNo;
    }

    public void setEntryTime(String entryTime) {
        this.mEntryTime = entryTime;
    }

    public String getEntryTime() {
        return mEntryTime;
    }

    public void setTopUrl(String topUrl) {
        this.mTopUrl = topUrl;
    }

    public String getTopUrl() {
        return mTopUrl;
    }

    /**
     * 個別キャンペーン修復可否必要性区分
     */
    public void setDispMttrRepNecessity(String DispMttrRepNecessity) {
        this.mDispMttrRepNecessity = DispMttrRepNecessity;
    }

    /**
     * 個別キャンペーン修復可否必要性区分
     */
    public String getDispMttrRepNecessity() {
        return mDispMttrRepNecessity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven strings in a fixed order that the Parcel constructor reads back one for one;
     * adding, removing or reordering a field here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mSeqNo);
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mEntryTime);
        dest.writeString(mTopUrl);
        dest.writeString(mDispMttrRepNecessity);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<LotTargetInfo> CREATOR
            = new Parcelable.Creator<LotTargetInfo>() {
        @Override
        public LotTargetInfo createFromParcel(Parcel in) {
            return new LotTargetInfo(in);
        }

        @Override
        public LotTargetInfo[] newArray(int size) {
            return new LotTargetInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch shifts every later
     * value into the wrong field.
     */
    protected LotTargetInfo(Parcel in) {
        mId = in.readString();
        mSeqNo = in.readString();
        mType = in.readString();
        mName = in.readString();
        mEntryTime = in.readString();
        mTopUrl = in.readString();
        mDispMttrRepNecessity = in.readString();
    }
}
