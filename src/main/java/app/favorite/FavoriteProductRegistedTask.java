/*
 * Asks the server which of the given products the user has registered as favorites. The request
 * model is built once in the constructor from the token and the product id list. The static create
 * method builds the task and starts it at once with the caller's request code, so the task it
 * returns is already running. The base class reads the endpoint, the request model and the parser
 * through the overrides below. When the base class changes its one-time token, updateOmniToken
 * copies the new value into the same request model.
 */
package app.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.favorite.FavoriteProductId;
import jp.co.sellalix.app.model.api.request.favorite.GetFavoriteProductRegistedRequest;
import jp.co.sellalix.app.model.api.response.favorite.GetFavoriteProductRegistedResponse;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;
import app.api.BaseApiListener;

/**
 * 商品お気に入り登録情報取得タスク
 */
public class FavoriteProductRegistedTask extends AppCenterApiRequest<GetFavoriteProductRegistedRequest, GetFavoriteProductRegistedResponse> {

    @Override
    protected int getUrlResId() {
        // String resource id of the endpoint URL, which the base request resolves.
        return R.string.url_api_get_favorite_product_regited;
    }

    private FavoriteProductRegistedTask(@NonNull Context context, String tokekn,List<FavoriteProductId> favoriteProductIdList, BaseApiListener listener){
        super(context,listener,tokekn);
        initRequest(tokekn,favoriteProductIdList);
    }

    /**
     * Null until initRequest runs at the end of the constructor, after super returns.
     * updateOmniToken and getRequestModel both read it.
     */
    private GetFavoriteProductRegistedRequest request;

    private void initRequest(String token, List<FavoriteProductId> favoriteProductIdList){
        request = new GetFavoriteProductRegistedRequest(
                token,
                favoriteProductIdList
        );
    }


    public static FavoriteProductRegistedTask create(Context context,int requestCode,String token, List<FavoriteProductId> favoriteProductIdList, ApiResponseListener listener){
        FavoriteProductRegistedTask task = new FavoriteProductRegistedTask(context,token,favoriteProductIdList,listener);
        task.execute(requestCode);
        return task;
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Keeps the token inside the request body equal to the base class's token. Without this,
        // the model would still hold the token it was built with.
        request.setOnetimeToken(token);
    }

    @Override
    protected GetFavoriteProductRegistedRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetFavoriteProductRegistedResponse parseResponse(String responseR) {
        try {
            return new Gson().fromJson(responseR, GetFavoriteProductRegistedResponse.class);
        } catch (JsonSyntaxException e) {
            // Logs the malformed body and rethrows, so the caller still sees the failure instead
            // of getting a response object.
            Logger.logError(e);
            throw e;
        }
    }

}
