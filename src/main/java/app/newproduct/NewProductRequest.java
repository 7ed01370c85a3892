/*
 * Sends the new-product information API request through AppCenterApiRequest. create builds the
 * instance, initializes the request model from the token, product code and flag, and starts it at
 * once with execute(msgId), so the returned object is already running. The base class uses the
 * hooks overridden here for the request model, the URL resource, token updates and response
 * parsing.
 */
package app.newproduct;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.nproduct.GetNewProductRequest;
import jp.co.sellalix.app.model.api.response.nproduct.GetNewProductResponse;

/**
 * 新商品情報取得API リクエスト
 */
public class NewProductRequest extends AppCenterApiRequest<GetNewProductRequest, GetNewProductResponse> {
    private GetNewProductRequest request;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param token    トークン
     * @param prdCode  リクエストパラメータ
     * @param latFlag  リクエストパラメータ
     * @param listener レスポンスリスナー
     */
    private NewProductRequest(@NonNull Context context, String token, String prdCode, String latFlag, ApiResponseListener listener) {
        // The token goes both to the base class and into the request model. initRequest runs right
        // after super, so the model exists before create calls execute.
        super(context, listener, token);
        initRequest(token, prdCode, latFlag);
    }

        public static NewProductRequest create(Context context, int msgId, String token, String prdCode, String latFlag, ApiResponseListener listener) {
        NewProductRequest request = new NewProductRequest(context, token, prdCode, latFlag, listener);
        // The request is executed before it is returned, so callers receive a running request
        // rather than one to configure first.
        request.execute(msgId);
        return request;
    }

    /**
     * APIリクエストの初期化
     *
     * @param token    トークン
     * @param prdCode  リクエストパラメータ
     * @param latFlag  リクエストパラメータ
     */
    private void initRequest(String token, String prdCode, String latFlag) {
        request = new GetNewProductRequest(token, prdCode, latFlag);
    }

    /**
     * ワンタイムトークンの更新
     *
     * @param newOmniToken 新しいトークン
     */
    @Override
    protected void updateOmniToken(String newOmniToken) {
        // The new token is written into the request model as well as the base class, so anything
        // built from the model afterwards carries the new one-time token instead of the one passed
        // to create.
        super.updateOmniToken(newOmniToken);
        request.setOnetimeToken(newOmniToken);
    }

    /**
     * リクエストモデルの取得
     *
     * @return リクエストモデル
     */
    @Override
    protected GetNewProductRequest getRequestModel() {
        return request;
    }

    /**
     * レスポンスの解析
     *
     * @param response レスポンスの文字列
     * @return 新商品情報取得API レスポンス
     */
    @Override
    protected GetNewProductResponse parseResponse(String response) {
        try {
            // Malformed JSON is logged and rethrown to the base class. Gson returns null for a
            // null or empty string instead of throwing.
            return new Gson().fromJson(response, GetNewProductResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    /**
     * APIのURLリソースIDの取得
     *
     * @return APIのURLリソースID
     */
    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_new_product_info;
    }
}
