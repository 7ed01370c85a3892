/*
 * Requests the new-item list for one store and a list of item codes over POST, and turns the JSON
 * reply into a NewItemListByCodeResponse. The static create factory builds the fetcher and then
 * calls execute with the caller's request code. The constructor first sets the HTTP method and
 * then stores a NewItemListByCodeRequest, so the model already exists when execute runs. The
 * overridden getRequestModel, parseResponse and getUrlResId give the base class the request model,
 * the reply parser and the string resource for the endpoint.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.NewItemListByCodeRequest;
import jp.co.sellalix.app.model.api.response.product.NewItemListByCodeResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * 新商品一覧検索
 */
public class NewItemListByCodeFetcher extends ProductApiRequest<NewItemListByCodeRequest, NewItemListByCodeResponse> {

    /**
     * Assigned once, in the constructor through buildRequest, and afterwards only read by
     * getRequestModel.
     */
    private NewItemListByCodeRequest request;

    private NewItemListByCodeFetcher(@NonNull final Context context,
                                                String storeCode,
                                                List<String> itemCode,
                                                int requestCount,
                                                ApiResponseListener listener) {
        super(context, listener);
        setHttpMethod("POST");
        // リクエストのビルド
        buildRequest(storeCode, itemCode, requestCount);
    }


    /**
     * Factory
     */
    public static NewItemListByCodeFetcher create(Context context, int requestCode, String storeCode, List<String> itemCode, int requestCount, ApiResponseListener listener) {
        // The constructor is private, so create is the only way to get an instance, and each
        // instance is executed as soon as it is built.
        final NewItemListByCodeFetcher request = new NewItemListByCodeFetcher(context, storeCode, itemCode, requestCount, listener);
        request.execute(requestCode);
        return request;
    }

    /**
     * リクエストのビルド
     */
    private void buildRequest(String storeCode, List<String> itemCode, int requestCount) {
        // モデルの構築
        request = new NewItemListByCodeRequest(storeCode, itemCode, requestCount);
    }

    @Override
    protected NewItemListByCodeRequest getRequestModel() {
        return request;
    }

    @Override
    protected NewItemListByCodeResponse parseResponse(String responseString) {
        // レスポンスのJSONをクラスにパースする
        try {
            Gson gson = new Gson();
            // A new Gson is made on every call. Gson returns null instead of throwing when the
            // reply string is null or empty, so this method can return null.
            return gson.fromJson(responseString, NewItemListByCodeResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Rethrown after logging, so a malformed reply still fails the request. Only
            // JsonSyntaxException is caught here.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_new_item_list_by_code;
    }
}
