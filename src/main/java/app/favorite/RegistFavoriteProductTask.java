/*
 * Registers one product as a favorite. The product is identified by a catalog product id, a JAN
 * and a company code, which go into a request model built in the constructor. The static create
 * method builds the task and starts it immediately with the caller's request code. The base class
 * then uses the URL resource, the request model and the Gson parser supplied by the overrides. A
 * refreshed one-time token is written into that same model.
 */
package app.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.favorite.RegistFavoriteProductRequest;
import jp.co.sellalix.app.model.api.response.favorite.RegistFavoriteProductResponse;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;
import app.api.BaseApiListener;

/**
 * 商品お気に入り登録タスク
 */

public class RegistFavoriteProductTask extends AppCenterApiRequest<RegistFavoriteProductRequest, RegistFavoriteProductResponse> {
    @Override
    protected int getUrlResId() {
        // String resource id of the product favorite registration endpoint.
        return R.string.url_api_regist_favorite_product;
    }

    private RegistFavoriteProductTask(@NonNull Context context, String token, String catalogProductId, String jan, String companyCode, BaseApiListener listener){
        super(context,listener,token);
        initRequest(token,catalogProductId,jan,companyCode);
    }

    /**
     * Built once per task and reused for every read by the base class; its token changes only
     * through updateOmniToken.
     */
    private RegistFavoriteProductRequest request;

    private void initRequest(String token, String catalogProductId, String jan, String companyCode){
        // The three identifiers are all Strings passed by position, so swapping jan and
        // companyCode here or in create would still compile.
        request = new RegistFavoriteProductRequest(
                token,
                catalogProductId,
                jan,
                companyCode
        );
    }


    public static RegistFavoriteProductTask create(Context context,int requestCode,String token, String catalogProductId, String jan, String companyCode, ApiResponseListener listener){
        RegistFavoriteProductTask task = new RegistFavoriteProductTask(context,token,catalogProductId,jan,companyCode,listener);
        task.execute(requestCode);
        return task;
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Updates the token inside the already-built model, since the model is not rebuilt after
        // construction.
        request.setOnetimeToken(token);
    }

    @Override
    protected RegistFavoriteProductRequest getRequestModel() {
        return request;
    }

    @Override
    protected RegistFavoriteProductResponse parseResponse(String responseR) {
        try {
            return new Gson().fromJson(responseR, RegistFavoriteProductResponse.class);
        } catch (JsonSyntaxException e) {
            // Logs and rethrows so the JSON syntax error reaches the caller of parseResponse.
            Logger.logError(e);
            throw e;
        }
    }

}
