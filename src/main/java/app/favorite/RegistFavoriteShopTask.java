/*
 * Registers a shop as a favorite. The shop is identified by three sales codes (area group, area
 * and district), which go into a request model together with the token. The static create method
 * constructs the task and executes it at once with the caller's request code, returning the
 * running task. The base class supplies the transport and pulls the endpoint, model and parser
 * from the overrides. A new one-time token is copied into the model.
 */
package app.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.favorite.RegistFavoriteShopRequest;
import jp.co.sellalix.app.model.api.response.favorite.RegistFavoriteShopResponse;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;
import app.api.BaseApiListener;

/**
 * お気に入り店舗登録タスク
 */
public class RegistFavoriteShopTask extends AppCenterApiRequest<RegistFavoriteShopRequest, RegistFavoriteShopResponse> {
    @Override
    protected int getUrlResId() {
        // String resource id of the shop favorite registration endpoint.
        return R.string.url_api_regist_favorite_shop;
    }

    private RegistFavoriteShopTask(@NonNull Context context,String token, String shSalesAreaGroupCode,String shSalesAreaCode,String shSalesDistrictCode,BaseApiListener listener){
        super(context,listener,token);
        initRequest(token,shSalesAreaGroupCode,shSalesAreaCode,shSalesDistrictCode);
    }

    /**
     * Holds the codes passed to create; null until initRequest runs in the constructor.
     */
    private RegistFavoriteShopRequest request;

    private void initRequest(String token, String shSalesAreaGroupCode,String shSalesAreaCode,String shSalesDistrictCode){
        // Arguments are positional Strings in the order area group, area, district; the same order
        // is kept through create, the constructor and here.
        request = new RegistFavoriteShopRequest(
                token,
                shSalesAreaGroupCode,
                shSalesAreaCode,
                shSalesDistrictCode
        );
    }

    public static RegistFavoriteShopTask create(Context context,int requestCode,  String token,String shSalesAreaGroupCode,String shSalesAreaCode,String shSalesDistrictCode, ApiResponseListener listener){
        RegistFavoriteShopTask task = new RegistFavoriteShopTask(context,token,shSalesAreaGroupCode,shSalesAreaCode,shSalesDistrictCode,listener);
        task.execute(requestCode);
        return task;
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Keeps the model's token equal to the base class's token after a refresh.
        request.setOnetimeToken(token);
    }

    @Override
    protected RegistFavoriteShopRequest getRequestModel() {
        return request;
    }

    @Override
    protected RegistFavoriteShopResponse parseResponse(String responseR) {
        try {
            return new Gson().fromJson(responseR, RegistFavoriteShopResponse.class);
        } catch (JsonSyntaxException e) {
            // Logs the parse error and rethrows it rather than returning a partial object.
            Logger.logError(e);
            throw e;
        }
    }

}
