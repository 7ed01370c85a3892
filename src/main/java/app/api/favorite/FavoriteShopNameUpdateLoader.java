/*
 * Sends a list of favorite-shop name updates to the app-center API. The constructor passes the
 * token to the base class and wraps the token and the UpdateShop list in a
 * FavoriteShopNameUpdateRequest. create builds the loader and starts it with execute.
 * updateOmniToken keeps the body's token in step with the base class. The reply is parsed into a
 * FavoriteShopNameUpdateResponse.
 */
package app.api.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.shop.FavoriteShopNameUpdateRequest;
import jp.co.sellalix.app.model.api.response.shop.FavoriteShopNameUpdateResponse;
import jp.co.sellalix.app.model.api.response.shop.UpdateShop;

public class FavoriteShopNameUpdateLoader extends AppCenterApiRequest<FavoriteShopNameUpdateRequest, FavoriteShopNameUpdateResponse> {

    private FavoriteShopNameUpdateRequest request;

    /**
     * Public, so a caller may build the loader without executing it; create is the path that also
     * starts it.
     */
    public FavoriteShopNameUpdateLoader(@NonNull Context context,
                              String omniToken,
                              List<UpdateShop> shopUpdateList,
                              ApiResponseListener listener) {
        super(context, listener, omniToken);
        // The list is handed to the request as given; this class neither filters it nor checks it
        // for emptiness.
        initRequest(omniToken, shopUpdateList);
    }

    public static FavoriteShopNameUpdateLoader create(Context context, int requestId,
                                            String omniToken,
                                            List<UpdateShop> shopUpdateList,
                                             ApiResponseListener listener)
    {
        FavoriteShopNameUpdateLoader task = new FavoriteShopNameUpdateLoader(context, omniToken, shopUpdateList, listener);
        task.execute(requestId);
        return task;
    }

    private void initRequest(String omniToken, List<UpdateShop> shopUpdateList) {
        request = new FavoriteShopNameUpdateRequest(omniToken, shopUpdateList);
    }

    @Override
    protected void updateOmniToken(String omniToken) {
        super.updateOmniToken(omniToken);
        // Only the token in the body changes here; the shop update list stays as built.
        request.setOnetimeToken(omniToken);
    }

    @Override
    protected FavoriteShopNameUpdateRequest getRequestModel() {
        return request;
    }

    @Override
    protected FavoriteShopNameUpdateResponse parseResponse(String responseBody) {
        try {
            // Malformed JSON is logged and rethrown, and an empty reply body yields null.
            return new Gson().fromJson(responseBody, FavoriteShopNameUpdateResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_fvrt_shop_name_update;
    }

}
