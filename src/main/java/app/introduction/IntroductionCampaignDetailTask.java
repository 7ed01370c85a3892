/*
 * Fetches the detail of one introduction campaign, given by campaignId, using a request model
 * built in the constructor. The static create method builds the task and executes it immediately
 * with the caller's request code. Unlike the plain tasks, it overrides onSuccess without calling
 * the base version and forwards the parsed response to its own stored listener. Before forwarding,
 * it makes sure the service info is never null. Error handling and execution are passed unchanged
 * to the base class.
 */
package app.introduction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.introduction.GetIntroductionCampaignDetailRequest;
import jp.co.sellalix.app.model.api.response.introduction.GetIntroductionCampaignDetailResponse;
import jp.co.sellalix.app.model.api.response.introduction.HoldIntroductionCampaignDetailInfo;

import sinm.oc.mz.exception.MbaasException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

/**
 * 紹介コード取得API
 */
public class IntroductionCampaignDetailTask extends AppCenterApiRequest<GetIntroductionCampaignDetailRequest, GetIntroductionCampaignDetailResponse> {

    /**
     * Built by initRequest after super returns; updateOmniToken and getRequestModel read it.
     */
    private GetIntroductionCampaignDetailRequest request;

    private IntroductionCampaignDetailTask(@NonNull Context context, int requestCode, String token, String campaignId, ApiResponseListener listener){
        super(context,listener,token);
        initRequest(token,campaignId);
        // Keeps the listener for onSuccess, which delivers results itself instead of going through
        // the base class.
        listener5 = listener;
    }

    private ApiResponseListener listener5;

    public static IntroductionCampaignDetailTask create(Context context, int requestCode, String token, String campaignId, ApiResponseListener listener){
        IntroductionCampaignDetailTask task = new IntroductionCampaignDetailTask(context,requestCode,token,campaignId,listener);
        task.execute(requestCode);
        return task;
    }

    private void initRequest(String token,String campaignId){
        request = new GetIntroductionCampaignDetailRequest(
                token,
                campaignId
        );
    }

    @Override
    protected void onError(int requestCode, int errorCode, CommonInfo commonInfo, MbaasException exception) {
        // Error delivery is left entirely to the base class.
        super.onError(requestCode, errorCode, commonInfo, exception);
    }
    @Override
    protected int getUrlResId() {
        // String resource id of the endpoint used for this campaign detail request.
        return R.string.url_api_get_intro_code;
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Copies a refreshed one-time token into the already-built request body.
        request.setOnetimeToken(token);
    }

    @Override
    protected GetIntroductionCampaignDetailRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetIntroductionCampaignDetailResponse parseResponse(String responseR) {
        try {
            return new Gson().fromJson(responseR, GetIntroductionCampaignDetailResponse.class);
        } catch (JsonSyntaxException e) {
            // Logs and rethrows, so a malformed body never reaches onSuccess as a response object.
            Logger.logError(e);
            throw e;
        }
    }
    @Override
    protected void onSuccess(final int requestCode,final int responseCode, GetIntroductionCampaignDetailResponse response) {

        // With no listener the response is dropped: nothing else in this method runs, and the base
        // onSuccess is never called.
        if (listener5==null){
            return;
        }

        // An empty HoldIntroductionCampaignDetailInfo is set when the server sent none. This lets
        // the listener call getServiceInfo without a null check.
        if (response.getServiceInfo()==null){
            response.setServiceInfo(new HoldIntroductionCampaignDetailInfo());
        }

        // This is the only success path, because the base onSuccess is overridden and not invoked.
        listener5.onResponseSuccess(requestCode,responseCode,response);

    }
    @Override
    public void execute(int requestCode) {
        // Only delegates; create relies on this call to start the request.
        super.execute(requestCode);
    }
}
