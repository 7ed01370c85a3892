/*
 * Deletes held coupons through the app-center API. create builds a DeleteHoldCouponRequest from
 * the auth token and a list of CouponInfo entries, then starts the task with the caller's id. The
 * base class obtains the body from getRequestModel, the endpoint from getUrlResId and the typed
 * reply from parseResponse. updateOmniToken carries a replacement token into the stored request,
 * and getTimeoutSeconds gives this call its own timeout.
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
import jp.co.sellalix.app.model.api.request.coupon.CouponInfo;
import jp.co.sellalix.app.model.api.request.coupon.DeleteHoldCouponRequest;
import jp.co.sellalix.app.model.api.response.coupon.DeleteHoldCouponResponse;

/**
 * 優待券削除 <br/>
 */
public class DeleteHoldCouponTask extends AppCenterApiRequest<DeleteHoldCouponRequest,DeleteHoldCouponResponse> {

    private DeleteHoldCouponRequest request;

    /**
     * The getCouponInfoList argument is forwarded to initRequest unchanged, so the caller's
     * ArrayList is what the request receives.
     */
    private DeleteHoldCouponTask(@NonNull Context context,String authToken, ArrayList<CouponInfo> getCouponInfoList, ApiResponseListener listener) {
        super(context,listener,authToken);
        initRequest(authToken,getCouponInfoList);
    }

    public static DeleteHoldCouponTask create(Context context, int id,String authToken, ArrayList<CouponInfo> getCouponInfoList, ApiResponseListener listener) {
        DeleteHoldCouponTask task = new DeleteHoldCouponTask(context,authToken,getCouponInfoList,listener);
        task.execute(id);
        return task;
    }

    private void initRequest(String authToken, ArrayList<CouponInfo> couponInfoslst) {
        request = new DeleteHoldCouponRequest(authToken,couponInfoslst);
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        // request is already non-null here, since the constructor sets it before execute is
        // called.
        request.setOnetimeToken(otToken);
    }

    @Override
    protected DeleteHoldCouponRequest getRequestModel() {
        return request;
    }

    @Override
    protected DeleteHoldCouponResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, DeleteHoldCouponResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and then rethrown, so a syntax error reaches the caller instead of a null
            // result.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_delete_hold_coupon;
    }

    @Override
    protected int getTimeoutSeconds() {
        // Returns 245, overriding the base timeout; ChangeHoldCouponDispStateTask and
        // RegistHoldCouponTask use the same value.
        return 245;
    }
}
