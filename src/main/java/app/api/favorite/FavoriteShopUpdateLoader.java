/*
 * Sends one favorite-shop change for a shop to the app-center API. The constructor passes the
 * token to the base class and builds a FavoriteShopUpdateRequest from the token, keiretsuCode,
 * shopCode and targetDateTime. create then starts the loader with the caller's request id.
 * updateOmniToken keeps the body's token aligned with the base class. The reply is parsed into a
 * FavoriteShopUpdateResponse.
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
import jp.co.sellalix.app.model.api.request.shop.FavoriteShopUpdateRequest;
import jp.co.sellalix.app.model.api.response.shop.FavoriteShopUpdateResponse;

public class FavoriteShopUpdateLoader extends AppCenterApiRequest<FavoriteShopUpdateRequest, FavoriteShopUpdateResponse> {

    private FavoriteShopUpdateRequest request;

    /**
     * The codes and targetDateTime are taken as plain strings. Their format is not checked here,
     * so any validation happens before this call or on the server.
     */
    public FavoriteShopUpdateLoader(@NonNull Context context,
                              String omniToken,
                              String keiretsuCode,
                              String shopCode,
                              String targetDateTime,
                              ApiResponseListener listener) {
        super(context, listener, omniToken);
        initRequest(omniToken, keiretsuCode, shopCode, targetDateTime);
    }

    public static FavoriteShopUpdateLoader create(Context context, int requestId,
                                                  String omniToken,
                                                  String keiretsuCode,
                                                  String shopCode,
                                                  String targetDateTime,
                                             ApiResponseListener listener)
    {
        // Builds the loader first, so the request body exists before execute runs.
        FavoriteShopUpdateLoader task = new FavoriteShopUpdateLoader(context, omniToken,
                keiretsuCode, shopCode, targetDateTime, listener);
        task.execute(requestId);
        return task;
    }

    private void initRequest(String omniToken, String keiretsuCode, String shopCode, String targetDateTime) {
        request = new FavoriteShopUpdateRequest(omniToken, keiretsuCode, shopCode, targetDateTime);
    }

    @Override
    protected void updateOmniToken(String omniToken) {
        super.updateOmniToken(omniToken);
        // Rewrites only the token; the shop codes and the time in the body stay as built.
        request.setOnetimeToken(omniToken);
    }

    @Override
    protected FavoriteShopUpdateRequest getRequestModel() {
        return request;
    }

    @Override
    protected FavoriteShopUpdateResponse parseResponse(String responseBody) {
        try {
            // Malformed JSON is logged and rethrown, and an empty body gives a null result.
            return new Gson().fromJson(responseBody, FavoriteShopUpdateResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_fvrt_shop_info_rgst_kaijo;
    }

}
