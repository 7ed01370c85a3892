/*
 * Fetches the new-item list over GET for a store, filtered by a search term, a search type and a
 * period, and maps the JSON reply onto NewItemListResponse. create constructs the fetcher and then
 * executes it with the given request code. By the time execute is called, the constructor has
 * already set GET and built the NewItemListRequest. The three overrides supply the base class with
 * that model, the Gson parser and the URL string resource.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.NewItemListRequest;
import jp.co.sellalix.app.model.api.response.product.NewItemListResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * 新商品一覧取得
 */
public class NewItemListFetcher extends ProductApiRequest<NewItemListRequest, NewItemListResponse> {
    /**
     * Filled by buildRequest during construction, and returned unchanged by getRequestModel for
     * every execution of this instance.
     */
    private NewItemListRequest request;

    private NewItemListFetcher(@NonNull final Context context,
                               String storeCode,
                               String searchTerm,
                               int searchType,
                               int period,
                               ApiResponseListener listener) {
        super(context, listener);
        setHttpMethod("GET");
        // リクエストのビルド
        buildRequest(storeCode, searchTerm, searchType, period);
    }


    /**
     * Factory
     */
    public static NewItemListFetcher create(Context context, int requestCode, String storeCode, String searchTerm, int searchType, int period, ApiResponseListener listener) {
        // requestCode is not part of the request model. It is only handed to execute, which is why
        // create takes it while the constructor does not.
        final NewItemListFetcher request = new NewItemListFetcher(context, storeCode, searchTerm, searchType, period,listener);
        request.execute(requestCode);
        return request;
    }

    /**
     * リクエストのビルド
     */
    private void buildRequest(String storeCode,
                              String searchTerm,
                              int searchType,
                              int period) {
        // モデルの構築
        request = new NewItemListRequest(storeCode, searchTerm, searchType, period);
    }

    @Override
    protected NewItemListRequest getRequestModel() {
        return request;
    }

    @Override
    protected NewItemListResponse parseResponse(String responseString) {
        // レスポンスのJSONをクラスにパースする
        try {
            Gson gson = new Gson();
            // A null or empty reply string yields null from Gson rather than an exception.
            return gson.fromJson(responseString, NewItemListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // The syntax error is logged and then thrown again, so it propagates out of
            // parseResponse instead of being swallowed.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_new_item_list;
    }
}
