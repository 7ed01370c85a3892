/*
 * Requests banner content for one card from the app-center API. create builds the task, which
 * stores a GetBannerContentRequest made from the one-time token, routing system ID and card
 * number, and then starts it with the caller's id. The base class reads that body through
 * getRequestModel, the endpoint string resource through getUrlResId, and the typed reply through
 * parseResponse. updateOmniToken copies a replacement token into the stored request.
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
import jp.co.sellalix.app.model.api.request.banner.GetBannerContentRequest;
import jp.co.sellalix.app.model.api.response.banner.GetBannerContentResponse;

/**
 * バナーコンテンツ情報取得 <br/>
 */
public class BannerContentTask extends AppCenterApiRequest<GetBannerContentRequest, GetBannerContentResponse> {
    private GetBannerContentRequest request;

    /**
     * The one-time token goes both to the base class and into the request body, so the two start
     * out equal.
     */
    private BannerContentTask(@NonNull Context context, String onetimeToken, String routingSysID, String cardNo, ApiResponseListener listener) {
        super(context, listener, onetimeToken);
        initRequest(onetimeToken, routingSysID, cardNo);
    }

    public static BannerContentTask create(Context context, int id, String onetimeToken, String routingSysID, String cardNo, ApiResponseListener listener) {
        BannerContentTask task = new BannerContentTask(context, onetimeToken, routingSysID, cardNo, listener);
        // Execution starts before the task is returned, so the caller always receives a task that
        // is already started.
        task.execute(id);
        return task;
    }

    private void initRequest(String onetimeToken, String routingSysID, String cardNo) {
        request = new GetBannerContentRequest(onetimeToken, routingSysID, cardNo);
    }

    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        // The base-class token is updated first, then the copy inside the stored request, so
        // getRequestModel afterwards returns a body carrying the new token.
        request.setOnetimeToken(otToken);
    }

    @Override
    protected GetBannerContentRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetBannerContentResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, GetBannerContentResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Malformed JSON is logged and then rethrown, so the failure still propagates instead
            // of becoming a null response.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_banner_content;
    }
}
