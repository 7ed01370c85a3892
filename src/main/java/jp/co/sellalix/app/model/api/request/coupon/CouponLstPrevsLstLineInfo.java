/*
 * Holds seven coupon fields copied from a CouponDispInfo: sort start, acquisition time, use end
 * time, category, ID, sequence number and the ai_renk flag. Gson serializes the object as
 * coupon_lst_prevs_lst_line_info inside GetHoldCouponListRequest. The constructor copies all seven
 * fields in one pass, and the public setters can overwrite any of them afterwards, before the
 * request is built or sent.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.coupon.CouponDispInfo;

/**
 * クーポン一覧取得主キー情報
 */
public class CouponLstPrevsLstLineInfo {

    /**
     * A null source returns early and leaves all seven String fields null, instead of throwing; a
     * non-null source has all seven copied with no checks on the values.
     */
    public CouponLstPrevsLstLineInfo(CouponDispInfo couponDispInfo) {
        if (couponDispInfo == null) {
            return;
        }
        mSortYoCouponUseSta = couponDispInfo.getSortYoCouponUseSta();
        mCouponAcquisitionTmp = couponDispInfo.getCouponAcquisitionTmp();
        mCouponUseEndTmp = couponDispInfo.getCouponUseEndTmp();
        mCouponKbn = couponDispInfo.getCouponKbn();
        mCouponId = couponDispInfo.getCouponId();
        mCouponSeqNo = couponDispInfo.getCouponSeqNo();
        mAiRenkFlg = couponDispInfo.getAiRenkFlg();
    }

    public String getAiRenkFlg() {
        return mAiRenkFlg;
    }

    public String getCouponAcquisitionTmp() {
        return mCouponAcquisitionTmp;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public String getCouponKbn() {
        return mCouponKbn;
    }

    public String getCouponSeqNo() {
        return mCouponSeqNo;
    }

    public String getCouponUseEndTmp() {
        return mCouponUseEndTmp;
    }

    public String getSortYoCouponUseSta() {
        return mSortYoCouponUseSta;
    }

    public void setAiRenkFlg(String aiRenkFlg) {
        mAiRenkFlg = aiRenkFlg;
    }

    public void setCouponAcquisitionTmp(String couponAcquisitionTmp) {
        mCouponAcquisitionTmp = couponAcquisitionTmp;
    }

    public void setCouponId(String couponId) {
        mCouponId = couponId;
    }

    public void setCouponKbn(String couponKbn) {
        mCouponKbn = couponKbn;
    }

    public void setCouponSeqNo(String couponSeqNo) {
        mCouponSeqNo = couponSeqNo;
    }

    public void setCouponUseEndTmp(String couponUseEndTmp) {
        mCouponUseEndTmp = couponUseEndTmp;
    }

    public void setSortYoCouponUseSta(String sortYoCouponUseSta) {
        mSortYoCouponUseSta = sortYoCouponUseSta;
    }


    /**
     * All seven fields are Strings whose default is null, so a field the constructor or a setter
     * never filled serializes as absent or null, not as an empty string.
     */
    @SerializedName("sort_yo_coupon_use_sta")
    private String mSortYoCouponUseSta;    // ソート用クーポン利用開始

    @SerializedName("coupon_acquisition_tmp")
    private String mCouponAcquisitionTmp;  // クーポン取得時間

    @SerializedName("coupon_use_end_tmp")
    private String mCouponUseEndTmp;       // クーポン利用終了時間

    @SerializedName("coupon_kbn")
    private String mCouponKbn;             // クーポン区分

    @SerializedName("coupon_id")
    private String mCouponId;              // クーポンID

    @SerializedName("coupon_seq_no")
    private String mCouponSeqNo;           // クーポン連番

    @SerializedName("ai_renk_flg")
    private String mAiRenkFlg;             // ai{renk}フラグ
}
