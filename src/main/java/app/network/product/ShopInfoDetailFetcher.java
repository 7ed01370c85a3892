/*
 * Gets the detail information for one store over GET, using only its store code, and decodes the
 * JSON reply into ShopInfoDetailResponse. create builds the fetcher and then calls execute with
 * the request code. The constructor has already set GET and wrapped the store code in a
 * ShopInfoDetailRequest, which getRequestModel returns. The endpoint comes from a string resource
 * id rather than a literal URL.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.ShopInfoDetailRequest;
import jp.co.sellalix.app.model.api.response.product.ShopInfoDetailResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * 店舗詳細情報取得
 */
public class ShopInfoDetailFetcher extends ProductApiRequest<ShopInfoDetailRequest, ShopInfoDetailResponse> {

    /**
     * Built once from the store code and returned as is on each getRequestModel call.
     */
    private ShopInfoDetailRequest request;

    private ShopInfoDetailFetcher(@NonNull final Context context,
                                           String storeCode,
                                           ApiResponseListener listener) {
        super(context, listener);
        setHttpMethod("GET");
        // リクエストのビルド
        buildRequest(storeCode);
    }


    /**
     * Factory
     */
    public static ShopInfoDetailFetcher create(Context context, int requestCode, String storeCode, ApiResponseListener listener) {
        // Construction happens before execute, so the model is ready when execution starts.
        final ShopInfoDetailFetcher request = new ShopInfoDetailFetcher(context, storeCode, listener);
        request.execute(requestCode);
        return request;
    }

    /**
     * リクエストのビルド
     */
    private void buildRequest(String storeCode) {
        // モデルの構築
        request = new ShopInfoDetailRequest(storeCode);
    }

    @Override
    protected ShopInfoDetailRequest getRequestModel() {
        return request;
    }

    @Override
    protected ShopInfoDetailResponse parseResponse(String responseString) {
        // レスポンスのJSONをクラスにパースする
        try {
            Gson gson = new Gson();
            // Gson returns null for a null or empty reply, so this may yield null.
            return gson.fromJson(responseString, ShopInfoDetailResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // The exception is logged and then thrown again, so the caller still sees the parse
            // failure.
            throw e;
        }


    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_shop_info_detail;
    }
}
