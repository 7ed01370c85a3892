/*
 * Asks the url_api_get_osrse_Unread_numb endpoint for a count of unread news for one category, and
 * decodes the reply into GetNewsUnreadNumberResponse. The two factories fill the request in
 * opposite ways. create sends the user id from Popinfo.getUserId with no page id and isApi "1".
 * createForContent sends a page id with no user id and isApi "0". Both start the task at once, and
 * updateOmniToken copies the one-time token into the shared request model.
 */
package app.api.news;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.news.GetNewsUnreadNumberRequest;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.quavalor.popinfo.sdk.Popinfo;

public class GetNewsUnreadNumberTask extends AppCenterApiRequest<GetNewsUnreadNumberRequest, GetNewsUnreadNumberResponse> {

    private GetNewsUnreadNumberRequest request;

    /**
     * pageWatchUID is also the base constructor's third argument, so create passes null there.
     */
    private GetNewsUnreadNumberTask(@NonNull Context context, String pageWatchUID, String userID, String isApi, String category, ApiResponseListener listener) {
        super(context, listener, pageWatchUID);
        initRequest(pageWatchUID, userID, isApi, category);
    }

    /**
     * Example: create(ctx, code, "c", l) builds the request (null, Popinfo.getUserId(ctx), "1",
     * "c"); the user id is read at call time from the context.
     */
    public static GetNewsUnreadNumberTask create(Context context, int requestCode, String category, ApiResponseListener listener) {
        GetNewsUnreadNumberTask task = new GetNewsUnreadNumberTask(context, null, Popinfo.getUserId(context), "1",
                category, listener);
        task.execute(requestCode);

        return task;
    }

    /**
     * Example: createForContent(ctx, code, "P", "c", l) builds ("P", null, "0", "c"), so exactly
     * one of the two ids is null in either factory.
     */
    public static GetNewsUnreadNumberTask createForContent(Context context, int requestCode, String pageWatchUID, String category, ApiResponseListener listener) {
        GetNewsUnreadNumberTask task = new GetNewsUnreadNumberTask(context, pageWatchUID, null, "0",
                category, listener);
        task.execute(requestCode);

        return task;
    }

    private void initRequest(String pageWatchUID, String userId, String isApi, String category) {
        request = new GetNewsUnreadNumberRequest(pageWatchUID, userId, isApi, category);
    }

    /**
     * Forwards the token to the base, then sets it on the request model.
     */
    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        request.setOnetimeToken(otToken);
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_osrse_Unread_numb;
    }

    @Override
    protected GetNewsUnreadNumberRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetNewsUnreadNumberResponse parseResponse(String json) {
        try {
            // Logs and rethrows a JsonSyntaxException from malformed input; empty input gives
            // null.
            return new Gson().fromJson(json, GetNewsUnreadNumberResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    /**
     * Overrides the base timeout with 245 for this request.
     */
    @Override
    protected int getTimeoutSeconds() {
        return 245;
    }
}
