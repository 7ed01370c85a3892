/*
 * Requests the favorite-shop list from the app-center API, with the one-time token as its only
 * input. create builds the loader and calls execute with the caller's request id. The stored
 * FavoriteShopInfoRequest is sent as the body, and the reply is parsed into a
 * FavoriteShopInfoResponse.
 */
package app.api.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.shop.FavoriteShopInfoRequest;
import jp.co.sellalix.app.model.api.response.shop.FavoriteShopInfoResponse;

public class FavoriteShopLoader extends AppCenterApiRequest<FavoriteShopInfoRequest, FavoriteShopInfoResponse> {

    private FavoriteShopInfoRequest request;

    /**
     * The constructor is public, so a loader can be built without being started; only create also
     * calls execute.
     */
    public FavoriteShopLoader(@NonNull Context context,
                               String omniToken,
                               ApiResponseListener listener) {
        super(context, listener, omniToken);
        initRequest(omniToken);
    }

    public static FavoriteShopLoader create(Context context, int requestId,
                                            String omniToken,
                                             ApiResponseListener listener)
    {
        FavoriteShopLoader task = new FavoriteShopLoader(context, omniToken, listener);
        task.execute(requestId);
        return task;
    }

    private void initRequest(String omniToken) {
        request = new FavoriteShopInfoRequest(omniToken);
    }

    @Override
    protected void updateOmniToken(String omniToken) {
        super.updateOmniToken(omniToken);
        // Writes the replacement token into the stored body, so the body never carries a stale
        // token after the base class switches.
        request.setOnetimeToken(omniToken);
    }

    @Override
    protected FavoriteShopInfoRequest getRequestModel() {
        return request;
    }

    @Override
    protected FavoriteShopInfoResponse parseResponse(String responseBody) {
        try {
            // Malformed JSON is logged and rethrown. An empty body gives null.
            return new Gson().fromJson(responseBody, FavoriteShopInfoResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_fvrt_shop_list;
    }

}
