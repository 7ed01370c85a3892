/*
 * Fetches the badge list from the app-center API on a background task. The static factories build
 * the loader and then call execute with the caller's request id. The constructor hands the
 * one-time token to the base request and builds a GetBadgeListRequest from the token, count, tab
 * and previous-list line info. The base class takes the body from getRequestModel and the endpoint
 * from getUrlResId, and turns the reply into a GetBadgeListResponse through parseResponse.
 */
package app.api.badge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.badge.BadgeLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.request.badge.GetBadgeListRequest;
import jp.co.sellalix.app.model.api.response.badge.GetBadgeListResponse;

/**
 * バッジリスト取得
 */
public class BadgeListLoader extends AppCenterApiRequest<GetBadgeListRequest, GetBadgeListResponse> {

    /**
     * Built once in the constructor, after the base constructor returns; afterwards only
     * updateOmniToken changes it, and only its token.
     */
    private GetBadgeListRequest request;

    private BadgeListLoader(@NonNull Context context,
                           String omniToken,
                           int count,
                           String tab,
                           BadgeLstPrevsLstLineInfo prevsLstLineInfo,
                           ApiResponseListener listener
    ) {
        super(context, listener, omniToken);
        initRequest(omniToken, count, tab, prevsLstLineInfo);
    }

    public static BadgeListLoader create(Context context, int requestId,
                                         String omniToken,
                                         int count,
                                         String tab,
                                         BadgeLstPrevsLstLineInfo prevsLstLineInfo,
                                        ApiResponseListener listener) {
        BadgeListLoader task = new BadgeListLoader(context, omniToken, count, tab, prevsLstLineInfo, listener);
        task.execute(requestId);
        return task;
    }

    public static BadgeListLoader createDefault(Context context, int requestId,
                                         String omniToken,
                                         BadgeLstPrevsLstLineInfo prevsLstLineInfo,
                                         ApiResponseListener listener) {
        // Works like create but fixes count at 999 and tab at "0", so the caller supplies only the
        // token, paging info and listener.
        BadgeListLoader task = new BadgeListLoader(context, omniToken, 999, "0", prevsLstLineInfo, listener);
        task.execute(requestId);
        return task;
    }

    private void initRequest(String omniToken, int count, String tab, BadgeLstPrevsLstLineInfo prevsLstLineInfo) {
        request = new GetBadgeListRequest(omniToken, count, tab, prevsLstLineInfo);
    }

    @Override
    protected void updateOmniToken(String omniToken) {
        super.updateOmniToken(omniToken);
        // Copies the new token into the stored request body, so the next body sent carries the
        // same token the base class now holds.
        request.setOnetimeToken(omniToken);
    }

    @Override
    protected GetBadgeListRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetBadgeListResponse parseResponse(String responseBody) {
        try {
            // Gson returns null for an empty body, so callers can get a null response without an
            // error. Malformed JSON is logged and rethrown, so the failure is not hidden.
            return new Gson().fromJson(responseBody, GetBadgeListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_badge_list;
    }

}
