/*
 * Fetches the campaign file from the app-center API and maps the reply JSON onto CampaignNotice.
 * The task takes no parameters, so it has no request model and no token of its own, and create
 * starts it at once with the caller's id.
 */
package app.api.campaign;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.response.campaign.CampaignNotice;

public class CampaignNoticeTask extends AppCenterApiRequest<RequestModel,CampaignNotice> {

    private CampaignNoticeTask(@NonNull Context context, ApiResponseListener listener) {
        super(context, listener);
    }
    public static CampaignNoticeTask create(Context context, int id, ApiResponseListener listener) {
        CampaignNoticeTask task = new CampaignNoticeTask(context, listener);
        task.execute(id);
        return task;
    }

    @Override
    protected CampaignNotice parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, CampaignNotice.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and rethrown, so unlike NotificationPermissionTask a syntax error here
            // propagates instead of producing null.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_campaign_file;
    }

    @Override
    protected RequestModel getRequestModel() {
        // No caller data means no body model is built or returned.
        return null;
    }
}
