/*
 * Describes one coupon as it appears in the held-coupon list, with every field mapped by Gson from
 * a snake_case JSON key and kept as a String, including dates and flags. HoldCouponInfo carries a
 * list of these objects. Identity rests on the coupon id alone: equals and hashCode both read only
 * mCouponId. So list lookups, removals and hash sets treat two entries with the same id as the
 * same coupon, whatever their display or use state. The constant groups hold the String codes that
 * mCouponKbn, mDispState and mCouponUseSta are compared against.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CouponDispInfo {

    // coupon_kbn
    // 0：割引、1：無償提供、2：全部
    public static final String COUPON_KBN_DISCOUNT = "0";
    public static final String COUPON_KBN_FREE = "1";
    public static final String COUPON_KBN_ALL = "2";

    /**
     * Holds COUPON_DISP_STATE_SHOW or COUPON_DISP_STATE_HIDE as text, so compare it with equals
     * rather than ==.
     */
    @SerializedName("disp_state")
    @Expose
    private String mDispState;
    @SerializedName("coupon_id")
    @Expose
    private String mCouponId;
    @SerializedName("coupon_img_url")
    @Expose
    private String mCouponImgUrl;
    @SerializedName("coupon_special_mttr")
    @Expose
    private String mCouponSpecialMttr;
    /**
     * Holds one of the COUPON_STATE_ codes declared below, as text.
     */
    @SerializedName("coupon_use_sta")
    @Expose
    private String mCouponUseSta;
    @SerializedName("coupon_specialreport")
    @Expose
    private String mCouponSpecialreport;
    /**
     * Holds one of the COUPON_KBN_ codes declared above, as text.
     */
    @SerializedName("coupon_kbn")
    @Expose
    private String mCouponKbn;
    @SerializedName("coupon_slsprmtn_trgt")
    @Expose
    private String mCouponSlsprmtnTrgt;
    /**
     * The start and end of the use period arrive as raw strings, and this class leaves any date
     * parsing to callers.
     */
    @SerializedName("coupon_use_str_tmp")
    @Expose
    private String mCouponUseStrTmp;
    @SerializedName("coupon_use_end_tmp")
    @Expose
    private String mCouponUseEndTmp;
    @SerializedName("coupon_seq_no")
    @Expose
    private String mCouponSeqNo;
    @SerializedName("coupon_acquisition_tmp")
    @Expose
    private String mCouponAcquisitionTmp;
    @SerializedName("ai_renk_flg")
    @Expose
    private String mAiRenkFlg;
    /**
     * This value is read from its own key, separate from coupon_use_sta, and this class does not
     * interpret it.
     */
    @SerializedName("sort_yo_coupon_use_sta")
    @Expose
    private String mSortYoCouponUseSta;

    // 表示状態
    // 0：表示、1：非表示
    public static final String COUPON_DISP_STATE_SHOW = "0";
    public static final String COUPON_DISP_STATE_HIDE = "1";

    // クーポン利用状態
    public static final String COUPON_STATE_UNUSED = "0";
    public static final String COUPON_STATE_USED = "1";
    public static final String COUPON_STATE_DELETE = "2";
    public static final String COUPON_STATE_DEADLINE = "3";
    public static final String COUPON_STATE_EXPIRED = "4";

    /**
     * The result is true only when the argument is a CouponDispInfo (subclasses included) with an
     * equal coupon id. A null argument gives false, and so does a null id on this side, so an
     * entry without an id matches nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // This check runs before the cast, so mCouponId.equals is never called on null.
        if (mCouponId == null) return false;
        if (obj instanceof CouponDispInfo) {
            return mCouponId.equals(((CouponDispInfo) obj).getCouponId());
        }
        return false;
    }

    /**
     * Uses the same single field as equals, so equal objects share a hash code; a null id hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        return mCouponId == null ? 0 : mCouponId.hashCode();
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

    public String getCouponImgUrl() {
        return mCouponImgUrl;
    }

    public String getCouponKbn() {
        return mCouponKbn;
    }

    public String getCouponSeqNo() {
        return mCouponSeqNo;
    }

    public String getCouponSlsprmtnTrgt() {
        return mCouponSlsprmtnTrgt;
    }

    public String getCouponSpecialMttr() {
        return mCouponSpecialMttr;
    }

    public String getCouponSpecialreport() {
        return mCouponSpecialreport;
    }

    public String getCouponUseEndTmp() {
        return mCouponUseEndTmp;
    }

    public String getCouponUseSta() {
        return mCouponUseSta;
    }

    public String getCouponUseStrTmp() {
        return mCouponUseStrTmp;
    }

    public String getDispState() {
        return mDispState;
    }

    public String getSortYoCouponUseSta() {
        return mSortYoCouponUseSta;
    }

    public void setCouponAcquisitionTmp(String couponAcquisitionTmp) {
        this.mCouponAcquisitionTmp = couponAcquisitionTmp;
    }

    /**
     * Changing the id changes both equals and hashCode, so an instance should not be given a new
     * id while it sits in a hash-based collection.
     */
    public void setCouponId(String couponId) {
        this.mCouponId = couponId;
    }

    public void setCouponImgUrl(String couponImgUrl) {
        this.mCouponImgUrl = couponImgUrl;
    }

    public void setCouponKbn(String couponKbn) {
        this.mCouponKbn = couponKbn;
    }

    public void setCouponSeqNo(String couponSeqNo) {
        this.mCouponSeqNo = couponSeqNo;
    }

    public void setCouponSlsprmtnTrgt(String couponSlsprmtnTrgt) {
        this.mCouponSlsprmtnTrgt = couponSlsprmtnTrgt;
    }

    public void setCouponSpecialMttr(String couponSpecialMttr) {
        this.mCouponSpecialMttr = couponSpecialMttr;
    }

    public void setCouponSpecialreport(String couponSpecialreport) {
        this.mCouponSpecialreport = couponSpecialreport;
    }

    public void setCouponUseEndTmp(String couponUseEndTmp) {
        this.mCouponUseEndTmp = couponUseEndTmp;
    }

    public void setCouponUseSta(String couponUseSta) {
        this.mCouponUseSta = couponUseSta;
    }

    public void setCouponUseStrTmp(String couponUseStrTmp) {
        this.mCouponUseStrTmp = couponUseStrTmp;
    }

    public void setDispState(String dispState) {
        this.mDispState = dispState;
    }

    public void setSortYoCouponUseSta(String sortYoCouponUseSta) {
        this.mSortYoCouponUseSta = sortYoCouponUseSta;
    }
}
