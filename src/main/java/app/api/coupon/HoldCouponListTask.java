/*
 * Requests the held-coupon list from the app-center API, continuing from a list the caller already
 * holds. The constructor derives last-line info from the final entry of the given HoldCouponInfo's
 * coupon list and builds a GetHoldCouponListRequest with it and a fixed previous count, then
 * create starts the task with the caller's id. The base class reads the body, endpoint and parsed
 * GetHoldCouponListResponse through the overrides, and updateOmniToken keeps the body's token
 * current.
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
import jp.co.sellalix.app.model.api.request.coupon.CouponLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.request.coupon.GetHoldCouponListRequest;
import jp.co.sellalix.app.model.api.response.coupon.GetHoldCouponListResponse;
import jp.co.sellalix.app.model.api.response.coupon.HoldCouponInfo;

/**
 * 保有済み優待券一覧情報取得 <br/>
 */
public class HoldCouponListTask extends AppCenterApiRequest<GetHoldCouponListRequest,GetHoldCouponListResponse> {
    private GetHoldCouponListRequest request;
    private ApiResponseListener listener4;

    private HoldCouponListTask(@NonNull Context context, int id, String authToken, HoldCouponInfo holdCouponInfo, ApiResponseListener listener) {
        super(context,listener,authToken);
        // The count is always 99 whatever holdCouponInfo holds; only the last-line info depends on
        // the caller's data.
        int previousListCount = 99;
        // buildLastLineInfo runs after super and reads only its argument, so calling it from the
        // constructor does not depend on any field set later.
        initRequest(authToken,previousListCount,buildLastLineInfo(holdCouponInfo));
        this.listener4 = listener;
    }

    public static HoldCouponListTask create(Context context, int id, String authToken, HoldCouponInfo holdCouponInfo, ApiResponseListener listener) {
        HoldCouponListTask task = new HoldCouponListTask(context, id, authToken, holdCouponInfo, listener);
        task.execute(id);
        return task;
    }

    /**
     * 取得済み一覧の最後の要素から前回一覧最終行情報を作る。一覧が無いか空ならnull。<br/>
     */
    private CouponLstPrevsLstLineInfo buildLastLineInfo(HoldCouponInfo holdCouponInfo) {
        CouponLstPrevsLstLineInfo ret = null;
        if (holdCouponInfo != null
                && holdCouponInfo.getCouponTopLstLst() != null
                && holdCouponInfo.getCouponTopLstLst().size() != 0) {
            // With three entries, size()-1 is 2, so the entry at index 2 is wrapped. The size
            // check above prevents reading index -1 on an empty list.
            ret = new CouponLstPrevsLstLineInfo(holdCouponInfo.getCouponTopLstLst().get(holdCouponInfo.getCouponTopLstLst().size()-1));
        }
        return ret;
    }

    private void initRequest(String authToken, int previousListCount,CouponLstPrevsLstLineInfo previousListLastLineInfo) {
        request = new GetHoldCouponListRequest(authToken,previousListCount,previousListLastLineInfo);
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        // request is set in the constructor before execute, so it is non-null whenever a token is
        // replaced after start.
        request.setOnetimeToken(otToken);
    }

    @Override
    protected GetHoldCouponListRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetHoldCouponListResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, GetHoldCouponListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Malformed JSON is logged and rethrown, so it surfaces as an exception rather than a
            // null response.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_hold_coupon_list;
    }
}
