/*
 * Fetches one page of the introduction campaign list, with the page number given as currentPage.
 * The page number and token are packed into a request model in the constructor. The static create
 * method builds the task and executes it at once with the caller's request code. onSuccess
 * replaces the base handling entirely: it fills in an empty service info when the server sends
 * none, then calls the stored listener. Errors go through the base class unchanged.
 */
package app.introduction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.introduction.GetIntroductionCampaignListRequest;
import jp.co.sellalix.app.model.api.response.introduction.GetIntroductionCampaignListResponse;
import jp.co.sellalix.app.model.api.response.introduction.HoldIntroductionCampaignInfo;

import sinm.oc.mz.exception.MbaasException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

/**
 * 紹介キャンペーン一覧取得API
 */
public class IntroductionCampaignListTask extends AppCenterApiRequest<GetIntroductionCampaignListRequest, GetIntroductionCampaignListResponse> {

    /**
     * Null until initRequest runs in the constructor; the base class reads it through
     * getRequestModel.
     */
    private GetIntroductionCampaignListRequest request;

    private IntroductionCampaignListTask(@NonNull Context context, int requestCode, String token, int currentPage, ApiResponseListener listener){
        super(context,listener,token);
        initRequest(token,currentPage);
        // onSuccess forwards results through this field rather than through the base class.
        listener6 = listener;
    }

    private ApiResponseListener listener6;

    public static IntroductionCampaignListTask create(Context context, int requestCode, String token, int currentPage, ApiResponseListener listener){
        IntroductionCampaignListTask task = new IntroductionCampaignListTask(context,requestCode,token,currentPage,listener);
        task.execute(requestCode);
        return task;
    }

    /**
     * currentPage is passed through as given; this class does no range check on it.
     */
    private void initRequest(String token,int currentPage){
        request = new GetIntroductionCampaignListRequest(
                token,
                currentPage
        );
    }

    @Override
    protected void onError(int requestCode, int errorCode, CommonInfo commonInfo, MbaasException exception) {
        // Only delegates, so errors reach the listener however the base class delivers them.
        super.onError(requestCode, errorCode, commonInfo, exception);
    }
    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_intro_campaign_list;
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Without this, the request would keep the token it was created with after the base class
        // refreshes its own.
        request.setOnetimeToken(token);
    }

    @Override
    protected GetIntroductionCampaignListRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetIntroductionCampaignListResponse parseResponse(String responseR) {
        try {
            return new Gson().fromJson(responseR, GetIntroductionCampaignListResponse.class);
        } catch (JsonSyntaxException e) {
            // Logs the JSON syntax error and rethrows it to the caller of parseResponse.
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected void onSuccess(final int requestCode,final int responseCode, GetIntroductionCampaignListResponse response) {

        // A null listener silently ends success handling, because the base onSuccess is not called
        // as a fallback.
        if (listener6==null){
            return;
        }

        // Sets an empty HoldIntroductionCampaignInfo when the page came back without service info.
        // This means the listener always gets a non-null info object.
        if (response.getServiceInfo()==null){
            response.setServiceInfo(new HoldIntroductionCampaignInfo());
        }
        // This is the only place the parsed page is handed on.
        listener6.onResponseSuccess(requestCode,responseCode,response);

    }

    @Override
    public void execute(int requestCode) {
        // Plain delegation; create calls this to start the request.
        super.execute(requestCode);
    }
}
