/*
 * Fetches the user's favorite shop list. The request model carries only the token and is built
 * once in the constructor. The static create method constructs the task and executes it right away
 * with the caller's request code. After that, the base class drives the call through the URL,
 * model and parser overrides. A new one-time token from the base class is also written into the
 * request model.
 */
package app.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.favorite.GetFavoriteShopListRequest;
import jp.co.sellalix.app.model.api.response.favorite.GetFavoriteShopListResponse;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;
import app.api.BaseApiListener;

/**
 * お気に入り店舗リスト取得タスク
 */
public class FavoriteShopListTask extends AppCenterApiRequest<GetFavoriteShopListRequest, GetFavoriteShopListResponse> {

    @Override
    protected int getUrlResId() {
        // String resource id of the favorite shop list endpoint.
        return R.string.url_api_get_favorite_shop_list;
    }

    private FavoriteShopListTask(@NonNull Context context, String token, BaseApiListener listener){
        super(context,listener,token);
        initRequest(token);
    }

    /**
     * Assigned by initRequest in the constructor; updateOmniToken relies on it being set before
     * any token refresh.
     */
    private GetFavoriteShopListRequest request;

    private void initRequest(String token){
        request = new GetFavoriteShopListRequest(
                token
        );
    }

    public static FavoriteShopListTask create(Context context,int requestCode,String token, ApiResponseListener listener){
        FavoriteShopListTask task = new FavoriteShopListTask(context,token,listener);
        task.execute(requestCode);
        return task;
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Without this copy, the request body would keep the token from construction time.
        request.setOnetimeToken(token);
    }

    @Override
    protected GetFavoriteShopListRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetFavoriteShopListResponse parseResponse(String responseR) {
        try {
            return new Gson().fromJson(responseR, GetFavoriteShopListResponse.class);
        } catch (JsonSyntaxException e) {
            // Logs the Gson error and rethrows it unchanged, so a bad body is not turned into a
            // response object.
            Logger.logError(e);
            throw e;
        }
    }

}
