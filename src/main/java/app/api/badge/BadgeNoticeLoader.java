/*
 * Downloads the badge notice file and parses it into a BadgeNoticeResponse. No one-time token is
 * passed to the base class and no request model is built, so create needs only a context, a
 * request id and a listener before execute starts it.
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
import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.response.badge.BadgeNoticeResponse;

/**
 * バッジお知らせファイル取得
 */
public class BadgeNoticeLoader extends AppCenterApiRequest<RequestModel, BadgeNoticeResponse> {

    private BadgeNoticeLoader(@NonNull Context context, ApiResponseListener listener) {
        super(context, listener);
    }

    public static BadgeNoticeLoader create(Context context, int requestId, ApiResponseListener listener) {
        BadgeNoticeLoader task = new BadgeNoticeLoader(context, listener);
        task.execute(requestId);
        return task;
    }

    @Override
    protected RequestModel getRequestModel() {
        // Null means this call has no request body.
        return null;
    }

    @Override
    protected BadgeNoticeResponse parseResponse(String responseBody) {
        try {
            // Malformed JSON is logged and becomes a null result, not an exception, so callers
            // must treat null as a failed or empty reply.
            return new Gson().fromJson(responseBody, BadgeNoticeResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            return null;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_badge_notice_file;
    }

}
