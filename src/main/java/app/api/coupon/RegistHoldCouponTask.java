/*
 * Registers a held coupon through the app-center API. create builds a RegistHoldCouponRequest from
 * the auth token and a single CouponInfo, then starts the task with the caller's id. The base
 * class gets the body from getRequestModel, the endpoint from getUrlResId and the typed reply from
 * parseResponse. updateOmniToken carries a replacement token into the stored request, and
 * getTimeoutSeconds sets this call's own timeout.
 */
package app.api.coupon;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.coupon.CouponInfo;
import jp.co.sellalix.app.model.api.request.coupon.RegistHoldCouponRequest;
import jp.co.sellalix.app.model.api.response.coupon.RegistHoldCouponResponse;

/**
 * 優待券登録 <br/>
 */
public class RegistHoldCouponTask extends AppCenterApiRequest<RegistHoldCouponRequest,RegistHoldCouponResponse> {
    private RegistHoldCouponRequest request;

    /**
     * Unlike the change-state and delete tasks, this one takes one CouponInfo instead of a list,
     * and the same auth token goes to both the base class and the body.
     */
    private RegistHoldCouponTask(@NonNull Context context, String authToken,CouponInfo couponInfo, ApiResponseListener listener) {
        super(context,listener,authToken);
        initRequest(authToken,couponInfo);
    }

    public static RegistHoldCouponTask create(Context context, int id, String authToken, CouponInfo couponInfo, ApiResponseListener listener) {
        RegistHoldCouponTask task = new RegistHoldCouponTask(context,authToken,couponInfo,listener);
        task.execute(id);
        return task;
    }

    private void initRequest(String authToken, CouponInfo couponInfo) {
        request = new RegistHoldCouponRequest( authToken,
                couponInfo
                );
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        // Updating the stored request after the base class keeps the body's token equal to the one
        // the base class now holds.
        request.setOnetimeToken(otToken);
    }

    @Override
    protected RegistHoldCouponRequest getRequestModel() {
        return request;
    }

    @Override
    protected RegistHoldCouponResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, RegistHoldCouponResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and then rethrown, so a malformed reply fails instead of producing null.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_regist_hold_coupon;
    }

    @Override
    protected int getTimeoutSeconds() {
        // Returns 245, matching the other coupon-changing tasks and overriding the base timeout
        // for this request.
        return 245;
    }
}
