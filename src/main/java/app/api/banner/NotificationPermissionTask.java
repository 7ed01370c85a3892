/*
 * Fetches the notification permission file from the app-center API with no parameters. The
 * constructor passes only the context and listener to the base class, getRequestModel supplies no
 * body, create starts the task with the caller's id, and parseResponse maps the reply JSON onto
 * NotificationPermissionResponse.
 */
package app.api.banner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.response.banner.NotificationPermissionResponse;

public class NotificationPermissionTask extends AppCenterApiRequest<RequestModel,NotificationPermissionResponse> {

    private NotificationPermissionTask(@NonNull Context context, ApiResponseListener listener) {
        super(context, listener);
    }

    public static NotificationPermissionTask create(Context context, int id, ApiResponseListener listener) {
        NotificationPermissionTask task = new NotificationPermissionTask(context, listener);
        task.execute(id);
        return task;
    }

    @Override
    protected NotificationPermissionResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, NotificationPermissionResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Unlike the other shown tasks, a syntax error here is logged and swallowed, so
            // parseResponse yields null rather than throwing, and whatever consumes the result
            // must allow for null.
            return null;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_notification_permission_file;
    }

    @Override
    protected RequestModel getRequestModel() {
        // Returns null because this request is built from no caller data and there is no body
        // model to send.
        return null;
    }

}
