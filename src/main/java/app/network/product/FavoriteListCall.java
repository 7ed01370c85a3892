/*
 * Fetches the favourite-product list from the app-center API. The constructor builds the request
 * model from client id, order and page id, and newInstance starts the call right away under the
 * caller's request code. The overrides supply the body (getRequestModel), the URL string resource
 * (getUrlResId) and a Gson parser for the reply. Whenever updateOmniToken is called, the new token
 * is also copied into the request model as its one-time token.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.FavoriteListRequest;
import jp.co.sellalix.app.model.api.response.product.FavoriteListResponse;

public class FavoriteListCall extends AppCenterApiRequest<FavoriteListRequest, FavoriteListResponse> {

    /**
     * Null until buildRequest runs in the constructor; getRequestModel and updateOmniToken both
     * dereference or return it.
     */
    private FavoriteListRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param clientId
     * @param clientOrder
     * @param clientPageID
     * @param listener
     */
    public FavoriteListCall(
            @NonNull Context context,
            String clientId,
            int clientOrder,
            String clientPageID,
            ApiResponseListener listener) {
        super(context, listener, clientId);
        // Runs after super, so the model exists before any later execute or token update touches
        // it.
        buildRequest(clientId, clientOrder, clientPageID);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param clientId
     * @param clientOrder
     * @param clientPageID
     * @param listener
     * @return
     */
    public static FavoriteListCall newInstance(
            Context context,
            int requestCode,
            String clientId,
            int clientOrder,
            String clientPageID,
            ApiResponseListener listener) {
        // execute runs before the instance is returned, so the caller always gets a call that is
        // already started and the listener must be ready beforehand.
        FavoriteListCall instance = new FavoriteListCall(context, clientId, clientOrder, clientPageID,  listener);

        // API呼び出し
        instance.execute(requestCode);
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param clientId
     * @param clientOrder
     * @param clientPageID
     */
    private void buildRequest(
            String clientId,
            int clientOrder,
            String clientPageID) {
        request = new FavoriteListRequest(
                clientId,
                clientOrder,
                clientPageID);
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Keeps the model's one-time token equal to the token just passed to the superclass, so
        // the body carries the current value.
        request.setOnetimeToken(token);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected FavoriteListRequest getRequestModel() {
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected FavoriteListResponse parseResponse(String responseBody) {
        FavoriteListResponse response;
        try {
            // A null body yields null from Gson, and the caller then receives null.
            response = new Gson().fromJson(responseBody, FavoriteListResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // Rethrown after logging so the parse failure still reaches whoever called
            // parseResponse.
            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_fvrt_shohn_list;
    }
}
