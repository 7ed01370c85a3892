/*
 * Fetches a page of timeline entries for one lottery campaign from the AppCenter API and decodes
 * the JSON reply. create fixes the page size at 10, builds the instance with the caller's cursor,
 * and then calls execute. The constructor turns the user token, campaign id, count and cursor into
 * the request model. The base class reaches that model, the URL resource and the parser through
 * the overridden hooks, and updateOmniToken writes each one-time token into the model.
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
import jp.co.sellalix.app.model.api.request.lottery.GetLotCampaignTimeLineRequest;
import jp.co.sellalix.app.model.api.request.lottery.LotTimeLinePrevsLineInfo;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignTimeLineResponse;

public class GetLotCampaignTimeLine extends AppCenterApiRequest<GetLotCampaignTimeLineRequest, GetLotCampaignTimeLineResponse> {
    /**
     * Assigned once in the constructor; updateOmniToken mutates the same object that
     * getRequestModel returns.
     */
    private GetLotCampaignTimeLineRequest request;

    private GetLotCampaignTimeLine(@NonNull Context context, String userToken,
                                   String campaignId, int dispCount, LotTimeLinePrevsLineInfo lastPos, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        buildRequest(userToken, campaignId, dispCount, lastPos);
    }

    public static GetLotCampaignTimeLine create(Context context, int requestId, String userToken,
                                                String campaignId, LotTimeLinePrevsLineInfo lastPos, ApiResponseListener listener) {
        // Page size fixed at 10; lastPos is passed through as given, null included, rather than
        // being derived from held data as in the list requests.
        GetLotCampaignTimeLine request = new GetLotCampaignTimeLine(context, userToken, campaignId, 10, lastPos, listener);
        request.execute(requestId);
        return request;
    }

    private void buildRequest(String userToken, String campaignId,
                              int dispCount, LotTimeLinePrevsLineInfo lastPos) {
        this.request = new GetLotCampaignTimeLineRequest(
                userToken, campaignId, dispCount, lastPos);
    }

    @Override
    protected void updateOmniToken(String uniqueToken) {
        super.updateOmniToken(uniqueToken);
        // The token is stored on the model only after the base update has run.
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected GetLotCampaignTimeLineRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetLotCampaignTimeLineResponse parseResponse(String text) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(text, GetLotCampaignTimeLineResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and rethrown, so malformed JSON reaches the caller as an exception.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_lotcampaign_timeline_list;
    }
}
