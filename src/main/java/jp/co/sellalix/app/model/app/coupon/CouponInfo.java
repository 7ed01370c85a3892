/*
 * Carries one coupon's display data as strings, filled from either of two API response types or
 * rebuilt from a Parcel so it can pass between Android components. Most getters turn null into an
 * empty string, while getImage, getEndTime, getLnkFarUrl, getDispState and getCouponAcquisitionTmp
 * return the raw value. Most date methods parse the stored start or end time with the
 * R.string.date_format3 pattern and reformat it with another string-resource pattern. They return
 * an empty string when the value is missing or does not parse. Two coupons are equal when the ID
 * is non-null and both the ID and the collection number match.
 */
package jp.co.sellalix.app.model.app.coupon;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.coupon.CouponDispInfo;
import jp.co.sellalix.app.model.api.response.coupon.CouponSsiInfoInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * クーポン情報クラス
 */
public class CouponInfo extends AppModelBase implements Parcelable {

    /**
     * Parcelable requires this field; the framework calls createFromParcel, which rebuilds an
     * instance through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CouponInfo> CREATOR = new Parcelable.Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel source) {
            return new CouponInfo(source);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };
    /** クーポンID */
    private String mId;
    /** クーポン集番号 */
    private String mSeqNo;
    /** 画像URL */
    private String mImage;
    /** 対象 */
    private String mSalesPromotion;
    /** 注意事項 */
    private String mSpecialReport;
    /** 特記事項 */
    private String mSpecialMttr;
    /** ＵＳＥ開始日時 */
    private String mStartTime;
    /** ＵＳＥ終了日時 */
    private String mEndTime;
    /** 配信状態 */
    private String mState;

    /** クーポン獲得日時 */
    private String mCouponAcquisitionTmp;

    /** リンク先URL */
    private String mLnkFarUrl;

    /**
     * Holds the usage caution text, filled only by the CouponSsiInfoInfo constructor, its setter
     * and the Parcel constructor.
     */
    private String mUseCautnMatters;

    /** Long割引に関する注意情報 */
    private String mLongSlspmtnMttr;
    /** クーポンパーコード番号 */
    private String mBarcordNo;
    /** 区分 */
    private String mKbn;
    /** 配信状態 */
    private String mDispState;

    /**
     * コンストラクタ
     * CouponDispInfoから初期化
     *
     * @param info クーポン情報取得API実行結果の各クーポンの情報
     */
    public CouponInfo(CouponDispInfo info) {
        // This list variant fills kbn and acquisition time but leaves the long promotion text,
        // caution text, link URL and barcode number null. Their getters return these as empty
        // strings, except getLnkFarUrl, which returns null.
        setId(info.getCouponId());
        setSeqNo(info.getCouponSeqNo());
        setImage(info.getCouponImgUrl());
        setSalesPromotion(info.getCouponSlsprmtnTrgt());
        setSpecialReport(info.getCouponSpecialreport());
        setSpecialMttr(info.getCouponSpecialMttr());
        setStartTime(info.getCouponUseStrTmp());
        setEndTime(info.getCouponUseEndTmp());
        setState(info.getCouponUseSta());
        setKbn(info.getCouponKbn());
        setCouponAcquisitionTmp(info.getCouponAcquisitionTmp());
        setDispState(info.getDispState());
    }

    /**
     * コンストラクタ
     * CouponSsiInfoInfoから初期化
     *
     * @param couponId   クーポンID
     * @param couponSeNo クーポン集番号
     * @param info       「商品クーポン詳細情報取得」「サービスクーポン詳細情報取得」のレスポンスより編集した情報
     */
    public CouponInfo(String couponId, String couponSeNo, CouponSsiInfoInfo info) {
        // In this detail variant the ID and collection number come from the caller, not the
        // response, and kbn, acquisition time and barcode number stay null.
        setId(couponId);
        setSeqNo(couponSeNo);
        setImage(info.getCouponImgUrl());
        setSalesPromotion(info.getCouponSlsprmtnTrgt());
        setSpecialReport(info.getCouponSpecialreport());
        setSpecialMttr(info.getCouponSpecialMttr());
        setStartTime(info.getCouponUseStrTmp());
        setEndTime(info.getCouponUseEndTmp());
        setState(info.getCouponUseSta());

        setLongSlspmtnMttr(info.getCouponSlspmtnMttr());
        setUseCautnMatters(info.getCouponUseCautnMatters());
        setLnkFarUrl(info.getLnkFarUrl());
        setDispState(info.getDispState());
    }

    /**
     * コンストラクタ
     *
     * @param in Parcel
     */
    protected CouponInfo(Parcel in) {
        // Reads must follow writeToParcel's order exactly because Parcel strings carry no names;
        // any mismatch shifts every later field.
        mId = in.readString();
        mSeqNo = in.readString();
        mImage = in.readString();
        mSalesPromotion = in.readString();
        mSpecialReport = in.readString();
        mSpecialMttr = in.readString();
        mStartTime = in.readString();
        mEndTime = in.readString();
        mState = in.readString();

        // mCouponAcquisitionTmp and mLnkFarUrl are not in the Parcel, so a rebuilt copy has both
        // null.
        mLongSlspmtnMttr = in.readString();
        mUseCautnMatters = in.readString();
        mBarcordNo = in.readString();
        mKbn = in.readString();
        mDispState = in.readString();
    }

    private void setCouponAcquisitionTmp(String couponAcquisitionTmp) {
        mCouponAcquisitionTmp = couponAcquisitionTmp;
    }

    private void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    private void setSalesPromotion(String salesPromotion) {
        mSalesPromotion = salesPromotion;
    }

    private void setSpecialMttr(String specialMttr) {
        mSpecialMttr = specialMttr;
    }

    private void setSpecialReport(String specialReport) {
        mSpecialReport = specialReport;
    }

    private void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    /**
     * コンテンツ内容
     *
     * @return デフォルト値
     */
    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * 比較メソッド
     * クーポン集番号とIDとが同じ場合のみtrueを返す
     *
     * @param obj 比較対象のオブジェクト
     * @return 同じ集、同じIDの場合は true、そうでない場合は false
     */
    @Override
    public boolean equals(Object obj) {
        // A coupon with a null ID never equals anything, not even itself.
        if (obj == null || mId == null) {
            return false;
        }
        if (obj instanceof CouponInfo) {
            CouponInfo info = (CouponInfo) obj;
            // Both sides go through null-to-empty getters, so a null collection number equals an
            // empty one.
            return mId.equals(info.getId()) && getSeqNo().equals(info.getSeqNo());
        }
        return false;
    }

    public String getBarcordNo() {
        return mBarcordNo == null ? "" : mBarcordNo;
    }

    public String getCouponAcquisitionTmp() {
        return mCouponAcquisitionTmp;
    }

    public String getDeadlineMessage(Context context) {
        if (mStartTime == null) {
            return "";
        }
        // One formatter is reused: applyPattern first sets the input pattern for parse and then
        // the output pattern for format.
        SimpleDateFormat spf = (SimpleDateFormat) DateFormat.getDateInstance();
        spf.applyPattern(context.getString(R.string.date_format3));
        try {
            // This reads the start time, not the end time, and reformats it with
            // date_deadline_message.
            Date date = spf.parse(mStartTime);
            spf.applyPattern(context.getString(R.string.date_deadline_message));
            return spf.format(date);
        } catch (ParseException e) {
            // A value that does not match date_format3 is logged, and the method returns an empty
            // string.
            Logger.logError(e);
        }
        return "";
    }

    public String getDispState() {
        return mDispState;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getEndTimeText(Context context) {
        if (mEndTime == null) {
            return "";
        }
        // Uses the same parse-then-reformat steps on the end time, with date_format_to as the
        // output pattern.
        SimpleDateFormat spf = (SimpleDateFormat) DateFormat.getDateInstance();
        spf.applyPattern(context.getString(R.string.date_format3));
        try {
            Date date = spf.parse(mEndTime);
            spf.applyPattern(context.getString(R.string.date_format_to));
            return spf.format(date);
        } catch (ParseException e) {
            Logger.logError(e);
        }
        return "";
    }

    public String getId() {
        return mId == null ? "" : mId;
    }

    /**
     * @return 画像URL
     */
    public String getImage() {
        return mImage;
    }

    /**
     * @return 区分
     */
    public String getKbn() {
        return mKbn == null ? "" : mKbn;
    }

    public String getLnkFarUrl() {
        return mLnkFarUrl;
    }

    public String getLongSlspmtnMttr() {
        return mLongSlspmtnMttr == null ? "" : mLongSlspmtnMttr;
    }

    /**
     * @return 対象
     */
    public String getSalesPromotion() {
        return mSalesPromotion == null ? "" : mSalesPromotion;
    }

    /**
     * @return クーポン集番号
     */
    public String getSeqNo() {
        return mSeqNo == null ? "" : mSeqNo;
    }

    /**
     * @return 特記事項
     */
    public String getSpecialMttr() {
        return mSpecialMttr == null ? "" : mSpecialMttr;
    }

    /**
     * @return 注意事項
     */
    public String getSpecialReport() {
        return mSpecialReport == null ? "" : mSpecialReport;
    }

    /**
     * @return ＵＳＥ開始日時
     */
    public String getStartTime() {
        return mStartTime == null ? "" : mStartTime;
    }

    public String getStartTimeText(Context context) {
        if (mStartTime == null) {
            return "";
        }
        // Reformats the start time with date_format_from.
        SimpleDateFormat spf = (SimpleDateFormat) DateFormat.getDateInstance();
        spf.applyPattern(context.getString(R.string.date_format3));
        try {
            Date date = spf.parse(mStartTime);
            spf.applyPattern(context.getString(R.string.date_format_from));
            return spf.format(date);
        } catch (ParseException e) {
            Logger.logError(e);
        }
        return "";
    }

    public String getStartTimeTextForList(Context context) {
        if (mStartTime == null) {
            return "";
        }
        // Reformats the start time with date_format_to_2 for list display.
        SimpleDateFormat spf = (SimpleDateFormat) DateFormat.getDateInstance();
        spf.applyPattern(context.getString(R.string.date_format3));
        try {
            Date date = spf.parse(mStartTime);
            spf.applyPattern(context.getString(R.string.date_format_to_2));
            return spf.format(date);
        } catch (ParseException e) {
            Logger.logError(e);
        }
        return "";
    }

    /**
     * @return 配信状態
     */
    public String getState() {
        return mState == null ? "" : mState;
    }

    public String getTimeAlertText(Context context) {
        // Unlike the other date methods, this one uses fixed patterns instead of string resources
        // and rejects an empty end time as well as a null one.
        if (mEndTime == null || "".equals(mEndTime)) {
            return "";
        }

        SimpleDateFormat spf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat spf1 = new SimpleDateFormat("yyyy/MM/dd");
        String todate = spf.format(new Date(System.currentTimeMillis()));
        Date today = null;
        Date compareDate = null;
        try {
            // Formatting the current time and parsing it back with the date-only pattern drops the
            // clock time and gives local midnight today; parse reads only the leading yyyy/MM/dd
            // and ignores the rest.
            today = spf1.parse(todate);
            // The end time is also cut to its date, so the difference counts calendar days in
            // milliseconds.
            compareDate = spf1.parse(mEndTime);
        } catch (ParseException e) {
            Logger.logError(e);
            return "";
        }
        long diff = compareDate.getTime() - today.getTime();

        // An end date before today gives no alert.
        if (diff < 0) {
            return "";
        }
        // There are 86,400,000 ms in a day, so an end date two days ahead gives 2, tomorrow gives
        // 1 and today gives 0. Three or more days ahead give an empty string.
        long day = diff / (24 * 60 * 60 * 1000);
        if (day == 2) {
            return context.getString(R.string.limit_alert_text_2);
        } else if (day == 1) {
            return context.getString(R.string.limit_alert_text_1);
        } else if (day == 0) {
            try {
                SimpleDateFormat spf2 = (SimpleDateFormat) DateFormat.getDateInstance();
                spf2.applyPattern(context.getString(R.string.limit_alert_format));
                // On the last day the end time is parsed with the full pattern so its clock time
                // reaches limit_alert_format; an end time without HH:mm:ss fails here and the
                // method returns an empty string.
                Date date = spf.parse(mEndTime);
                return spf2.format(date.getTime());
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return "";
    }

    public String getTimeText(Context context) {
        // Both times must be present, yet only the end time is formatted, using date_format_limit.
        if (mStartTime == null || "".equals(mStartTime) || mEndTime == null || "".equals(mEndTime)) {
            return "";
        }
        SimpleDateFormat spf = (SimpleDateFormat) DateFormat.getDateInstance();
        spf.applyPattern(context.getString(R.string.date_format3));
        try {
            Date date = spf.parse(mEndTime);
            spf.applyPattern(context.getString(R.string.date_format_limit));
            return spf.format(date);
        } catch (ParseException e) {
            Logger.logError(e);
        }
        return "";
    }

    /**
     * @return 使用上の注意
     */
    public String getUseCautnMatters() {
        return mUseCautnMatters == null ? "" : mUseCautnMatters;
    }

    public boolean hasBeforCurrentTime(Context context) {
        if (mStartTime == null) {
            return false;
        }
        SimpleDateFormat spf = (SimpleDateFormat) DateFormat.getDateInstance();
        spf.applyPattern(context.getString(R.string.date_format3));
        try {
            Date date = spf.parse(mStartTime);

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date);
            Calendar cal2 = Calendar.getInstance();

            // Returns true when the parsed start time is at or after the current moment, meaning
            // the coupon has not started yet. A null or unparsable start time gives false.
            if (cal1.compareTo(cal2) >= 0) {
                return true;
            }
        } catch (ParseException e) {
            Logger.logError(e);
        }
        return false;
    }

    public void setBarcordNo(String barcordNo) {
        mBarcordNo = barcordNo;
    }

    public void setDispState(String mDispState) {
        this.mDispState = mDispState;
    }

    /**
     * クーポンIDを設定します。
     *
     * @param id クーポンID
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * 画像URLを設定します。
     *
     * @param image 画像URL
     */
    public void setImage(String image) {
        mImage = image;
    }

    public void setKbn(String kbn) {
        mKbn = kbn;
    }

    public void setLnkFarUrl(String lnkFarUrl) {
        mLnkFarUrl = lnkFarUrl;
    }

    public void setLongSlspmtnMttr(String longSlspmtnMttr) {
        mLongSlspmtnMttr = longSlspmtnMttr;
    }

    /**
     * クーポン集番号を設定します。
     *
     * @param seqNo クーポン集番号
     */
    public void setSeqNo(String seqNo) {
        mSeqNo = seqNo;
    }

    /**
     * 配信状態を設定します。
     *
     * @param state 配信状態
     */
    public void setState(String state) {
        mState = state;
    }

    public void setUseCautnMatters(String useCautnMatters) {
        mUseCautnMatters = useCautnMatters;
    }

    /**
     * 内容書き込み
     *
     * @param dest  コピー先
     * @param flags フラグ（コンテンツ内容）
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fourteen strings in a fixed order that the Parcel constructor reads back; a new
        // field must be added to both in the same position.
        dest.writeString(mId);
        dest.writeString(mSeqNo);
        dest.writeString(mImage);
        dest.writeString(mSalesPromotion);
        dest.writeString(mSpecialReport);
        dest.writeString(mSpecialMttr);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeString(mState);
        dest.writeString(mLongSlspmtnMttr);
        dest.writeString(mUseCautnMatters);
        dest.writeString(mBarcordNo);
        dest.writeString(mKbn);
        dest.writeString(mDispState);
    }
}
