/*
 * Holds the details of a single coupon as the payload of GetCouponSsiInfoResponse: image URL,
 * texts, use period, cautions, use state, display state and a link URL. Every field is kept as the
 * String Gson reads from the JSON. The constants give the codes that callers compare against the
 * use-state and display-state fields.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class CouponSsiInfoInfo extends APIModelBase {

    // 表示状態
    public static final int COUPON_DISP_STATE_SHOW = 0;
    public static final int COUPON_DISP_STATE_HIDE = 1;

    // クーポン使用状況
    public static final String COUPON_USE_STA_UNUSE = "0";
    public static final String COUPON_USE_STA_USED = "1";
    public static final String COUPON_USE_STA_DELETE = "2";
    public static final String COUPON_USE_STA_BEFORE_EXPIRATION_DATE = "3";
    public static final String COUPON_USE_STA_EXPIRED = "4";

    @SerializedName("coupon_img_url")
    @Expose
    private String mCouponImgUrl;
    @SerializedName("coupon_slsprmtn_trgt")
    @Expose
    private String mCouponSlsprmtnTrgt;
    @SerializedName("coupon_special_mttr")
    @Expose
    private String mCouponSpecialMttr;
    @SerializedName("coupon_specialreport")
    @Expose
    private String mCouponSpecialreport;
    /**
     * The use-period bounds stay as raw text, and nothing here parses them or checks their order.
     */
    @SerializedName("coupon_use_str_tmp")
    @Expose
    private String mCouponUseStrTmp;
    @SerializedName("coupon_use_end_tmp")
    @Expose
    private String mCouponUseEndTmp;
    @SerializedName("coupon_use_cautn_matters")
    @Expose
    private String mCouponUseCautnMatters;
    /**
     * Read and written through getCouponSlspmtnMttr and setCouponSlspmtnMttr, whose spelling
     * differs from the JSON key coupon_slsprmtn_mttr.
     */
    @SerializedName("coupon_slsprmtn_mttr")
    @Expose
    private String mCouponSlspmtnMttr;
    /**
     * Holds one of the COUPON_USE_STA_ codes above as text, so compare it with equals.
     */
    @SerializedName("coupon_use_sta")
    @Expose
    private String mCouponUseSta;
    @SerializedName("disp_state")
    @Expose
    private String mDispState;
    /**
     * There is a getter only, but Gson fills the field by reflection, so it is still read from the
     * JSON.
     */
    @SerializedName("lnk_far_url")
    @Expose
    private String mLnkFarUrl;

    public String getCouponImgUrl() {
        return mCouponImgUrl;
    }

    public String getCouponSlspmtnMttr() {
        return mCouponSlspmtnMttr;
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

    public String getCouponUseCautnMatters() {
        return mCouponUseCautnMatters;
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

    public String getLnkFarUrl() {
        return mLnkFarUrl;
    }

    public void setCouponImgUrl(String couponImgUrl) {
        this.mCouponImgUrl = couponImgUrl;
    }

    public void setCouponSlspmtnMttr(String couponSlspmtnMttr) {
        this.mCouponSlspmtnMttr = couponSlspmtnMttr;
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

    public void setCouponUseCautnMatters(String couponUseCautnMatters) {
        this.mCouponUseCautnMatters = couponUseCautnMatters;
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
}
