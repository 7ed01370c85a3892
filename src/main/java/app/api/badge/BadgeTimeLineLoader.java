/*
 * Fetches the badge timeline from the app-center API. The factories build the loader and start it
 * with execute. The constructor passes the one-time token to the base class and stores a
 * GetBadgeTimeLineRequest built from the token, tab, count and previous-line paging info.
 * updateOmniToken keeps that stored body's token equal to the base class's token. Replies are
 * parsed into a GetBadgeTimeLineResponse, and malformed JSON is logged and rethrown.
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
import jp.co.sellalix.app.model.api.request.badge.BadgeTimeLineLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.request.badge.GetBadgeTimeLineRequest;
import jp.co.sellalix.app.model.api.response.badge.GetBadgeTimeLineResponse;

/**
 * バッジタイムライン取得
 */
public class BadgeTimeLineLoader extends AppCenterApiRequest<GetBadgeTimeLineRequest, GetBadgeTimeLineResponse> {

    /**
     * Set once in the constructor; later only its one-time token is rewritten.
     */
    private GetBadgeTimeLineRequest request;

    private BadgeTimeLineLoader(@NonNull Context context,
                               String omniToken,
                               String tab,
                               int count,
                               BadgeTimeLineLstPrevsLstLineInfo prevsLstLineInfo,
                               ApiResponseListener listener
    ) {
        super(context, listener, omniToken);
        initRequest(omniToken, tab, count, prevsLstLineInfo);
    }

    /**
     * リクエスト生成
     */
    public static BadgeTimeLineLoader create(Context context, int requestId,
                                             String omniToken,
                                             String tab,
                                             BadgeTimeLineLstPrevsLstLineInfo prevsLstLineInfo,
                                             int count,
                                             ApiResponseListener listener) {
        // The factory takes paging info before count, but the constructor takes count before
        // paging info, so this call reorders them. Keep both orders in mind when changing either
        // signature.
        BadgeTimeLineLoader task = new BadgeTimeLineLoader(context, omniToken, tab, count, prevsLstLineInfo, listener);
        task.execute(requestId);
        return task;
    }

    /**
     * リクエスト生成
     */
    public static BadgeTimeLineLoader createDefault(Context context, int requestId,
                                             String omniToken,
                                             String tab,
                                             BadgeTimeLineLstPrevsLstLineInfo prevsLstLineInfo,
                                             ApiResponseListener listener) {
        // Works like create but fixes count at 10; the tab and paging info still come from the
        // caller.
        BadgeTimeLineLoader task = new BadgeTimeLineLoader(context, omniToken, tab, 10, prevsLstLineInfo, listener);
        task.execute(requestId);
        return task;
    }

    /**
     * リクエストモデル生成
     */
    private void initRequest(String omniToken, String tab, int count, BadgeTimeLineLstPrevsLstLineInfo prevsLstLineInfo) {
        // The request takes tab before count, which is the reverse of the count-then-tab order
        // used by GetBadgeListRequest.
        request = new GetBadgeTimeLineRequest(omniToken, tab, count, prevsLstLineInfo);
    }

    @Override
    protected void updateOmniToken(String omniToken) {
        super.updateOmniToken(omniToken);
        // Keeps the body's token in step with the token the base class now uses.
        request.setOnetimeToken(omniToken);
    }

    @Override
    protected GetBadgeTimeLineRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetBadgeTimeLineResponse parseResponse(String responseBody) {
        try {
            // An empty body gives a null result from Gson; malformed JSON is logged and rethrown
            // to the caller.
            return new Gson().fromJson(responseBody, GetBadgeTimeLineResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_badge_time_line;
    }

}
