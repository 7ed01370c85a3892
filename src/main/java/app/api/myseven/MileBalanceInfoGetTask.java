/*
 * Asks the url_api_get_mile_balance_info endpoint for data about one member, using a request that
 * holds only the member id, and decodes the reply into MileBalanceInfoGetResponse. The member id
 * is also given to the base constructor. updateOmniToken copies each token into the same request
 * object that getRequestModel returns. create builds the task, starts it and returns it, while the
 * public constructor only builds it.
 */
package app.api.myseven;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.myseven.MileBalanceInfoGetRequest;
import jp.co.sellalix.app.model.api.response.myseven.MileBalanceInfoGetResponse;

public class MileBalanceInfoGetTask extends AppCenterApiRequest<MileBalanceInfoGetRequest, MileBalanceInfoGetResponse> {

    /**
     * The one request object for this task; it is set in the constructor and updated only by
     * updateOmniToken.
     */
    private MileBalanceInfoGetRequest request;

    /**
     * Public constructor: a task built here is not started until execute is called, unlike one
     * from create.
     */
    public MileBalanceInfoGetTask(@NonNull Context context, String memberId, ApiResponseListener listener) {

        super(context, listener, memberId);
        initRequest(memberId);

    }

    public static MileBalanceInfoGetTask create(Context context, int requestCode, String memberId, ApiResponseListener listener) {

        MileBalanceInfoGetTask task = new MileBalanceInfoGetTask(context, memberId, listener);
        task.execute(requestCode);

        return task;

    }

    private void initRequest(String memberId) {

        request = new MileBalanceInfoGetRequest(memberId);

    }

    /**
     * Calls the base first, then stores the token in the request model.
     */
    @Override
    protected void updateOmniToken(String otToken) {
        super.updateOmniToken(otToken);
        request.setOnetimeToken(otToken);
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_mile_balance_info;
    }


    @Override
    protected MileBalanceInfoGetRequest getRequestModel() {
        return request;
    }

    @Override
    protected MileBalanceInfoGetResponse parseResponse(String json) {
        try {

            // Logs a JsonSyntaxException and rethrows it unchanged; a null or empty body gives
            // null instead of an exception.
            return new Gson().fromJson(json, MileBalanceInfoGetResponse.class);

        } catch (JsonSyntaxException e) {

            Logger.logError(e);
            throw e;
        }
    }


}
