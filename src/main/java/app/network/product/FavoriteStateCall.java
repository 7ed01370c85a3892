/*
 * Asks the app-center API whether each product in a list is registered as a favourite. The
 * constructor wraps the client id and the ProductItem list into a request model, and newInstance
 * executes it at once. The overrides return that model as the body, point at the URL string
 * resource and parse the reply with Gson. Token updates are copied into the model so the one-time
 * token stays current.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.FavoriteStateRequest;
import jp.co.sellalix.app.model.api.response.product.FavoriteStateResponse;
import jp.co.sellalix.app.model.app.product.ProductItem;

public class FavoriteStateCall extends AppCenterApiRequest<FavoriteStateRequest, FavoriteStateResponse> {

    /**
     * Holds the client id and the caller's product list, created once in the constructor.
     */
    private FavoriteStateRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param clientId
     * @param arrayList
     * @param listener
     */
    public FavoriteStateCall(
            @NonNull Context context,
            String clientId,
            ArrayList<ProductItem> arrayList,
            ApiResponseListener listener) {
        super(context, listener, clientId);
        // The list reference is handed to the model as given; no copy is made here, and a null or
        // empty list is passed on without checks.
        buildRequest(clientId, arrayList);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param clientId
     * @param arrayList
     * @param listener
     * @return
     */
    public static FavoriteStateCall newInstance(
            Context context,
            int requestCode,
            String clientId,
            ArrayList<ProductItem> arrayList,
            ApiResponseListener listener) {
        // Fully built before execute, so getRequestModel never sees a null model during the call.
        FavoriteStateCall instance = new FavoriteStateCall(
                context,
                clientId,
                arrayList,
                listener);

        // API呼び出し
        instance.execute(requestCode);
        // The call is already running when this returns.
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param clientId
     * @param arrayList
     */
    private void buildRequest(
            String clientId,
            ArrayList<ProductItem> arrayList) {
        request = new FavoriteStateRequest(
                clientId,
                arrayList);
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Mirrors the token stored by the superclass into the model's one-time token field.
        request.setOnetimeToken(token);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected FavoriteStateRequest getRequestModel() {
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected FavoriteStateResponse parseResponse(String responseBody) {
        FavoriteStateResponse response;
        try {
            response = new Gson().fromJson(responseBody, FavoriteStateResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // The syntax error is logged and then rethrown, so the caller sees the failure and no
            // response.
            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        // Resource id whose string is the endpoint for this call.
        return R.string.url_api_get_fvrt_shohn_rgst_or_not;
    }
}
