/*
 * Builds the held-coupon list request. The constructor stores a token, a display item count and a
 * CouponLstPrevsLstLineInfo in a wrapper serialized under "hold_coupon_lst_refr_yokyu_ivo".
 * getGetParams turns the same values into a query string. setOnetimeToken replaces only the token,
 * so the count and line info stay as constructed.
 */
package jp.co.sellalix.app.model.api.request.coupon;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * お気に入りリスト一覧取得リクエストデータ
 */
public class GetHoldCouponListRequest extends RequestModel {

    @SerializedName("hold_coupon_lst_refr_yokyu_ivo")
    private GetHoldCouponListRequestWrapper mRequestWrapper;

    public GetHoldCouponListRequest(
            String onetimeToken,
            int dispItemNumb,
            CouponLstPrevsLstLineInfo couponLstPrevsLstLineInfo
    ) {
        // The line-info object is kept by reference, so setters called on it after this point
        // still change what is sent.
        mRequestWrapper = new GetHoldCouponListRequestWrapper(onetimeToken, dispItemNumb, couponLstPrevsLstLineInfo);
    }

    @Override
    public String getGetParams() {
        // The count is written in decimal; the line info goes through String.valueOf, giving
        // "null" when it is null and otherwise its string form, not its seven separate fields.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                +"&disp_item_numb=" + mRequestWrapper.mDispItemNumb
                +"&coupon_lst_prevs_lst_line_info=" + String.valueOf(mRequestWrapper.mCouponLstPrevsLstLineInfo)
                ;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class GetHoldCouponListRequestWrapper {

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("disp_item_numb")
        private int mDispItemNumb;

        /**
         * In the JSON body this nests as an object holding the seven coupon keys of
         * CouponLstPrevsLstLineInfo.
         */
        @SerializedName("coupon_lst_prevs_lst_line_info")
        private CouponLstPrevsLstLineInfo mCouponLstPrevsLstLineInfo;

        GetHoldCouponListRequestWrapper(
                String onetimeToken,
                int dispItemNumb,
                CouponLstPrevsLstLineInfo couponLstPrevsLstLineInfo
        ) {
            mOnetimeToken = onetimeToken;
            mDispItemNumb = dispItemNumb;
            mCouponLstPrevsLstLineInfo = couponLstPrevsLstLineInfo;
        }

    }
}
