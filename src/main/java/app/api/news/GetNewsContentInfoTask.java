/*
 * Fetches a page of news content from the url_api_get_osrse_info endpoint, paging one way or the
 * other from a given id. The two factories differ only in which id slot gets the caller's id,
 * which slot gets null, and the direction string. Both factories ask for 20 items and pass the
 * caller's location info through. The request model is built once in the constructor and takes the
 * one-time token in updateOmniToken.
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
import jp.co.sellalix.app.model.api.request.news.GetNewsContentInfoRequest;
import jp.co.sellalix.app.model.api.request.news.NewsLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.news.GetNewsContentInfoResponse;

public class GetNewsContentInfoTask extends AppCenterApiRequest<GetNewsContentInfoRequest, GetNewsContentInfoResponse> {

    private GetNewsContentInfoRequest request;

    /**
     * pageWatchUID also goes to the base constructor as its third argument, so it is null whenever
     * createNewer is used.
     */
    private GetNewsContentInfoTask(@NonNull Context context, String pageWatchUID, String oldestWatchUID, String direction, int count, NewsLstPrevsLstLineInfo locationInfo, ApiResponseListener listener) {
        super(context, listener, pageWatchUID);
        initRequest(pageWatchUID, oldestWatchUID, direction, count, locationInfo);
    }

    /**
     * For example, createNewer(ctx, code, "X", loc, l) builds the request (null, "X", "1", 20,
     * loc): the id goes into the second slot even though that parameter is named oldestWatchUID.
     */
    public static GetNewsContentInfoTask createNewer(Context context, int requestCode, String newestWatchUID, NewsLstPrevsLstLineInfo locationInfo, ApiResponseListener listener) {
        GetNewsContentInfoTask task = new GetNewsContentInfoTask(context, null, newestWatchUID,
                "1", 20, locationInfo, listener);
        task.execute(requestCode);

        return task;
    }

    /**
     * Mirror of createNewer: createOlder(ctx, code, "Y", loc, l) builds ("Y", null, "0", 20, loc),
     * so the id sits in the first slot and is also passed to the base.
     */
    public static GetNewsContentInfoTask createOlder(Context context, int requestCode, String oldestWatchUID, NewsLstPrevsLstLineInfo locationInfo, ApiResponseListener listener) {
        GetNewsContentInfoTask task = new GetNewsContentInfoTask(context, oldestWatchUID, null,
                "0", 20, locationInfo, listener);
        task.execute(requestCode);

        return task;
    }

    private void initRequest(String pageWatchUID, String oldestWatchUID, String direction, int count, NewsLstPrevsLstLineInfo locationInfo) {
        request = new GetNewsContentInfoRequest(pageWatchUID, oldestWatchUID, direction, count, locationInfo);
    }

    /**
     * Token goes to the base and then into the request model that getRequestModel returns.
     */
    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        request.setOnetimeToken(otToken);
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_osrse_info;
    }

    @Override
    protected GetNewsContentInfoRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetNewsContentInfoResponse parseResponse(String json) {
        try {
            // Malformed JSON is logged and rethrown as the same JsonSyntaxException; empty input
            // gives null.
            return new Gson().fromJson(json, GetNewsContentInfoResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }
}
