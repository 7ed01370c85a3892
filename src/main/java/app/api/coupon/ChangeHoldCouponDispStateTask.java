/*
 * Changes the display state of held coupons through the app-center API. create builds a
 * ChangeHoldCouponDispStateRequest from the auth token, the list of CouponInfo entries and the
 * batch user ID, then starts the task with the caller's id. The base class gets the body from
 * getRequestModel, the endpoint from getUrlResId and the typed reply from parseResponse.
 * updateOmniToken writes a replacement token into the stored request, and getTimeoutSeconds sets
 * this call's own timeout.
 */
package app.api.coupon;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.coupon.ChangeHoldCouponDispStateRequest;
import jp.co.sellalix.app.model.api.request.coupon.CouponInfo;
import jp.co.sellalix.app.model.api.response.coupon.ChangeHoldCouponDispStateResponse;

/**
 * 保有優待券の表示状態を変更<br/>
 */
public class ChangeHoldCouponDispStateTask extends AppCenterApiRequest<ChangeHoldCouponDispStateRequest,ChangeHoldCouponDispStateResponse> {
    private ChangeHoldCouponDispStateRequest request;

    /**
     * The auth token serves twice, as the base-class token and as the body's token, and later
     * replacements through updateOmniToken keep the two equal.
     */
    private ChangeHoldCouponDispStateTask(@NonNull Context context,String authToken,ArrayList<CouponInfo> couponInfoList, String batchUserid,ApiResponseListener listener) {
        super(context,listener,authToken);
        initRequest(authToken,couponInfoList,batchUserid);
    }

    public static ChangeHoldCouponDispStateTask create(Context context,int id,String authToken, ArrayList<CouponInfo> couponInfoList, String batchUserid, ApiResponseListener listener) {
        ChangeHoldCouponDispStateTask task = new ChangeHoldCouponDispStateTask(context,authToken, couponInfoList,batchUserid,listener);
        task.execute(id);
        return task;
    }

    private void initRequest(String authToken,ArrayList<CouponInfo> couponInfoList, String batchUserid) {
        // The request is built only here, and the token override is the only later change this
        // class makes to it.
        request = new ChangeHoldCouponDispStateRequest(authToken,couponInfoList,batchUserid);
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        request.setOnetimeToken(otToken);
    }

    @Override
    protected ChangeHoldCouponDispStateRequest getRequestModel() {
        return request;
    }

    @Override
    protected ChangeHoldCouponDispStateResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, ChangeHoldCouponDispStateResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Malformed JSON is logged and then rethrown, so the failure propagates rather than
            // returning null.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_change_hold_coupon_disp_state;
    }

    @Override
    protected int getTimeoutSeconds() {
        // Returns 245, overriding the base timeout for this request; DeleteHoldCouponTask and
        // RegistHoldCouponTask return the same value.
        return 245;
    }
}
