/*
 * Posts an introduction code that the user received, together with the token, to the server. The
 * request model is built in the constructor. The static create method constructs the task and
 * executes it immediately with the caller's request code. onSuccess is overridden without calling
 * the base version: it returns early when there is no listener, sets an empty
 * RegistIntroductionCampaignCodeInfo when the service info is null, and then calls the stored
 * listener. Errors and execution are passed to the base class unchanged.
 */
package app.introduction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.introduction.RegistIntroductionCampaignCodeRequest;
import jp.co.sellalix.app.model.api.response.introduction.RegistIntroductionCampaignCodeInfo;
import jp.co.sellalix.app.model.api.response.introduction.RegistIntroductionCampaignCodeResponse;

import sinm.oc.mz.exception.MbaasException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

/**
 * 紹介コード登録API
 */
public class RegistIntroductionCampaignCodeTask extends AppCenterApiRequest<RegistIntroductionCampaignCodeRequest, RegistIntroductionCampaignCodeResponse> {

    /**
     * Holds the token and received code; updateOmniToken replaces only the token later.
     */
    private RegistIntroductionCampaignCodeRequest request;

    private RegistIntroductionCampaignCodeTask(@NonNull Context context, int requestCode, String token, String receiveIntroductionCode, ApiResponseListener listener){
        super(context,listener,token);
        initRequest(token,receiveIntroductionCode);
        // onSuccess uses this stored copy to deliver results itself.
        listener7 = listener;
    }

    private ApiResponseListener listener7;

    public static RegistIntroductionCampaignCodeTask create(Context context,int requestCode, String token,String receiveIntroductionCode, ApiResponseListener listener){
        RegistIntroductionCampaignCodeTask task = new RegistIntroductionCampaignCodeTask(context,requestCode,token,receiveIntroductionCode,listener);
        task.execute(requestCode);
        return task;
    }

    /**
     * receiveIntroductionCode is stored as given; no format or emptiness check is made here.
     */
    private void initRequest(String token,String receiveIntroductionCode){
        request = new RegistIntroductionCampaignCodeRequest(
                token,
                receiveIntroductionCode
        );
    }

    @Override
    protected void onError(int requestCode, int errorCode, CommonInfo commonInfo, MbaasException exception) {
        // Only delegates, so a failed registration follows the base class's error path.
        super.onError(requestCode, errorCode, commonInfo, exception);
    }
    @Override
    protected int getUrlResId() {
        // String resource id of the endpoint that accepts the introduction code.
        return R.string.url_api_post_intro_code;
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Keeps the token in the posted body in step with the base class after a refresh.
        request.setOnetimeToken(token);
    }

    @Override
    protected RegistIntroductionCampaignCodeRequest getRequestModel() {
        return request;
    }

    @Override
    protected RegistIntroductionCampaignCodeResponse parseResponse(String responseR) {
        try {
            return new Gson().fromJson(responseR, RegistIntroductionCampaignCodeResponse.class);
        } catch (JsonSyntaxException e) {
            // Logs the malformed body and rethrows, so onSuccess never runs for it.
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected void onSuccess(final int requestCode,final int responseCode, RegistIntroductionCampaignCodeResponse response) {
        // Without a listener the result is discarded, since the base onSuccess is not invoked.
        if (listener7==null){
            return;
        }
        // An empty info object is put in when the server returned none, so the listener never gets
        // a null service info.
        if (response.getServiceInfo()==null){
            response.setServiceInfo(new RegistIntroductionCampaignCodeInfo());
        }
        // Sole delivery of a successful registration result to the caller.
        listener7.onResponseSuccess(requestCode,responseCode,response);
    }

    @Override
    public void execute(int requestCode) {
        // Delegates unchanged; create calls it to send the request.
        super.execute(requestCode);
    }
}
