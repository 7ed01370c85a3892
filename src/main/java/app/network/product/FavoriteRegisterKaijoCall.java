/*
 * Sends a favourite register or release request for one product at one shop to the app-center API.
 * The constructor builds the request model from client id, product code, shop code and kaiFlag.
 * newInstance then executes it at once under the given request code and returns the started call.
 * The overrides provide the body, the URL resource and a Gson parser for the reply.
 * updateOmniToken mirrors each token it receives into the model as its one-time token.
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
import jp.co.sellalix.app.model.api.request.product.FavoriteRgstKaijoRequest;
import jp.co.sellalix.app.model.api.response.product.FavoriteRgstKaijoResponse;

public class FavoriteRegisterKaijoCall extends AppCenterApiRequest<FavoriteRgstKaijoRequest, FavoriteRgstKaijoResponse> {

    /**
     * Set once by buildRequest; it stays null only if the constructor fails before that point.
     */
    private FavoriteRgstKaijoRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param clientId
     * @param shohnCode
     * @param shopCode
     * @param kaiFlag
     * @param listener
     */
    public FavoriteRegisterKaijoCall(
            @NonNull Context context,
            String clientId,
            String shohnCode,
            String shopCode,
            String kaiFlag,
            ApiResponseListener listener) {
        super(context, listener, clientId);
        // All four values go to the model constructor unchanged; kaiFlag is not checked here, so
        // whatever the caller passes is sent as is.
        buildRequest(
                clientId,
                shohnCode,
                shopCode,
                kaiFlag);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param clientId
     * @param shohnCode
     * @param shopCode
     * @param kaiFlag
     * @param listener
     * @return
     */
    public static FavoriteRegisterKaijoCall newInstance(
            Context context,
            int requestCode,
            String clientId,
            String shohnCode,
            String shopCode,
            String kaiFlag,
            ApiResponseListener listener) {
        // Construction fully builds the model before execute, so the body is ready when the call
        // starts.
        FavoriteRegisterKaijoCall instance = new FavoriteRegisterKaijoCall(
                context,
                clientId,
                shohnCode,
                shopCode,
                kaiFlag,
                listener);

        // API呼び出し
        instance.execute(requestCode);
        // Returned after execute, so the instance is already in flight; a caller that wants to
        // change the request has no hook left before sending.
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param clientId
     * @param shohnCode
     * @param shopCode
     * @param kaiFlag
     */
    private void buildRequest(
            String clientId,
            String shohnCode,
            String shopCode,
            String kaiFlag) {
        request = new FavoriteRgstKaijoRequest(
                clientId,
                shohnCode,
                shopCode,
                kaiFlag);
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // The superclass call comes first and the model copy second, so both hold the same token
        // once this returns.
        request.setOnetimeToken(token);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected FavoriteRgstKaijoRequest getRequestModel() {
        // Same instance every time, so changes from updateOmniToken show up in the body that is
        // returned.
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected FavoriteRgstKaijoResponse parseResponse(String responseBody) {
        FavoriteRgstKaijoResponse response;
        try {
            // A JSON mismatch throws JsonSyntaxException; a null body gives a null response.
            response = new Gson().fromJson(responseBody, FavoriteRgstKaijoResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // Rethrown after logging, so parse errors are not turned into an empty response.
            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_fvrt_shohn_rgst_kaijo;
    }
}
