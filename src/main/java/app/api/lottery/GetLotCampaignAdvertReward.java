/*
 * Requests the advert reward for one lottery campaign from the AppCenter API and decodes the JSON
 * reply. create builds the instance, whose constructor fills the request model from the user token
 * and campaign id, then calls execute with the caller's request id. The base class gets the model,
 * URL resource and parser through the overridden hooks, and updateOmniToken writes each one-time
 * token it receives into the same model.
 */
package app.api.lottery;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.lottery.GetLotCampaignAdvertRewardRequest;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignAdvertRewardResponse;

public class GetLotCampaignAdvertReward extends AppCenterApiRequest<GetLotCampaignAdvertRewardRequest, GetLotCampaignAdvertRewardResponse> {
    /**
     * Assigned once in the constructor and shared by getRequestModel and updateOmniToken.
     */
    private GetLotCampaignAdvertRewardRequest request;

    private GetLotCampaignAdvertReward(@NonNull Context context, String userToken, String campaignId, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        buildRequest(userToken, campaignId);
    }

    public static GetLotCampaignAdvertReward create(Context context, int requestId, String userToken, String campaignId, ApiResponseListener listener) {
        GetLotCampaignAdvertReward request = new GetLotCampaignAdvertReward(context, userToken, campaignId,listener);
        // The constructor has already built the request, so execute starts with a filled model.
        request.execute(requestId);
        return request;
    }

    private void buildRequest(String userToken, String campaignId) {
        this.request = new GetLotCampaignAdvertRewardRequest(userToken, campaignId);
    }

    @Override
    protected void updateOmniToken(String uniqueToken) {
        super.updateOmniToken(uniqueToken);
        // Called after the base version, so the model carries the same one-time token the base
        // class was given.
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected GetLotCampaignAdvertRewardRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetLotCampaignAdvertRewardResponse parseResponse(String text) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(text, GetLotCampaignAdvertRewardResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and rethrown, so malformed JSON is not hidden from the caller.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        // Resource id of the endpoint string that the base class resolves with the context.
        return R.string.url_api_get_lotcampaign_advert_reward;
    }
}
