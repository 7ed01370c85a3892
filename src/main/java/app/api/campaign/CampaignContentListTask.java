/*
 * Requests campaign content for a card from the app-center API. create builds a
 * GetCampaignContentListRequest from the one-time token, routing system ID, card number, previous
 * list count and previous list last-line info, then starts the task with the caller's id. The base
 * class reads the body through getRequestModel, the endpoint through getUrlResId and the typed
 * GetCampaignContentListResponse through parseResponse. updateOmniToken keeps the body's token in
 * step when the token is replaced.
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
import jp.co.sellalix.app.model.api.request.campaign.CampaignLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.request.campaign.GetCampaignContentListRequest;
import jp.co.sellalix.app.model.api.response.campaign.GetCampaignContentListResponse;

/**
 * キャンペーンコンテンツ一覧取得 <br/>
 */
public class CampaignContentListTask extends AppCenterApiRequest<GetCampaignContentListRequest, GetCampaignContentListResponse> {
    private GetCampaignContentListRequest request;

    /**
     * previousListCount and previousListLastLineInfo are passed to the request exactly as given,
     * with no check here, so a null last-line info or any count the caller chooses goes straight
     * into the body.
     */
    private CampaignContentListTask(@NonNull Context context, String onetimeToken, String routingSysID, String cardNo, int previousListCount, CampaignLstPrevsLstLineInfo previousListLastLineInfo, ApiResponseListener listener) {
        super(context, listener, onetimeToken);
        initRequest(onetimeToken, routingSysID, cardNo, previousListCount, previousListLastLineInfo);
    }

    public static CampaignContentListTask create(Context context, int id, String onetimeToken, String routingSysID, String cardNo, int previousListCount, CampaignLstPrevsLstLineInfo previousListLastLineInfo, ApiResponseListener listener) {
        CampaignContentListTask task = new CampaignContentListTask(context, onetimeToken, routingSysID, cardNo, previousListCount, previousListLastLineInfo, listener);
        task.execute(id);
        return task;
    }

    private void initRequest(String onetimeToken, String routingSysID, String cardNo,int previousListCount,CampaignLstPrevsLstLineInfo previousListLastLineInfo) {
        request = new GetCampaignContentListRequest(onetimeToken, routingSysID, cardNo,previousListCount,previousListLastLineInfo);
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        // request is set by initRequest in the constructor before create can call execute, so this
        // dereference relies on that order.
        request.setOnetimeToken(otToken);
    }

    @Override
    protected GetCampaignContentListRequest getRequestModel() {
        // Returns the same instance on every call, so token updates made through updateOmniToken
        // are visible to whoever reads it.
        return request;
    }

    @Override
    protected GetCampaignContentListResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, GetCampaignContentListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Rethrowing after logging keeps a malformed reply a failure rather than a null
            // result.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_campaign_content_list;
    }
}
