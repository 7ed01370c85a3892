/*
 * Requests coupon SSI information for a card from the app-center API. create builds a
 * GetCouponSsiInfoRequest from the auth token, routing system ID and card number, then starts the
 * task with the caller's id. The base class reads that body through getRequestModel, the endpoint
 * through getUrlResId and the typed reply through parseResponse, while updateOmniToken keeps the
 * body's token equal to the base-class token.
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
import jp.co.sellalix.app.model.api.request.coupon.GetCouponSsiInfoRequest;
import jp.co.sellalix.app.model.api.response.coupon.GetCouponSsiInfoResponse;

/**
 * 優待券SSI情報取得 <br/>
 */
public class CouponSsiInfoTask extends AppCenterApiRequest<GetCouponSsiInfoRequest,GetCouponSsiInfoResponse> {

    private GetCouponSsiInfoRequest request;

    private CouponSsiInfoTask(@NonNull Context context, String authToken, String routingSysID, String cardNo, ApiResponseListener listener) {
        super(context, listener, authToken);
        // updateOmniToken dereferences request, so this initialisation has to finish before any
        // token replacement. Running it in the constructor guarantees that, because create calls
        // execute only afterwards.
        initRequest(authToken, routingSysID, cardNo);
    }

    public static CouponSsiInfoTask create(Context context, int id, String authToken, String routingSysID, String cardNo, ApiResponseListener listener) {
        CouponSsiInfoTask task = new CouponSsiInfoTask(context, authToken, routingSysID, cardNo, listener);
        task.execute(id);
        return task;
    }

    private void initRequest(String authToken, String routingSysID, String cardNo) {
        request = new GetCouponSsiInfoRequest(authToken, routingSysID, cardNo);
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        // The base class is updated first, then the stored body, so both hold the same new token.
        request.setOnetimeToken(otToken);
    }

    @Override
    protected GetCouponSsiInfoRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetCouponSsiInfoResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, GetCouponSsiInfoResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Rethrown after logging, so a malformed reply surfaces as an exception rather than a
            // null response.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_coupon_ssi_info;
    }
}
