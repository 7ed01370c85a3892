/*
 * Asks over POST for stock status at one store for several item codes. The request also carries
 * kbn, checkItem and flightNo, and the JSON reply is decoded into StockFromShopResponse. create
 * constructs the fetcher and then calls execute with the request code. The StockFromShopRequest is
 * already stored at that point, and getRequestModel returns it.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.StockFromShopRequest;
import jp.co.sellalix.app.model.api.response.product.StockFromShopResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * 店舗による在庫有無取得
 */
public class StockFromShopFetcher extends ProductApiRequest<StockFromShopRequest, StockFromShopResponse> {

    /**
     * Built once in the constructor and only read afterwards.
     */
    private StockFromShopRequest request;

    /**
     * The parameter order is storeCode, kbn, itemCode, which differs from StockFromItemFetcher's
     * storeCode, itemCode, kbn. Here itemCode is a List, so a mix-up between the two classes would
     * be caught by the compiler.
     */
    private StockFromShopFetcher(@NonNull final Context context,
                              String storeCode,
                              String kbn,
                              List<String> itemCode,
                              String checkItem,
                              String flightNo,
                              ApiResponseListener listener) {
        super(context, listener);
        setHttpMethod("POST");
        // リクエストのビルド
        buildRequest(storeCode, kbn, itemCode, checkItem, flightNo);
    }


    /**
     * Factory
     */
    public static StockFromShopFetcher create(Context context, int requestCode, String storeCode, String kbn, List<String> itemCode, String checkItem, String flightNo,  ApiResponseListener listener) {
        // The item code list is forwarded as given, and the instance is executed immediately after
        // construction.
        final StockFromShopFetcher request = new StockFromShopFetcher(context, storeCode, kbn, itemCode, checkItem, flightNo, listener);
        request.execute(requestCode);
        return request;
    }

    /**
     * リクエストのビルド
     */
    private void buildRequest(String storeCode,
                              String kbn,
                              List<String> itemCode,
                              String checkItem,
                              String flightNo) {
        // モデルの構築
        request = new StockFromShopRequest(storeCode, kbn, itemCode, checkItem, flightNo);
    }

    @Override
    protected StockFromShopRequest getRequestModel() {
        return request;
    }

    @Override
    protected StockFromShopResponse parseResponse(String responseString) {
        // レスポンスのJSONをクラスにパースする
        try {
            Gson gson = new Gson();
            // Gson returns null for a null or empty reply string rather than throwing.
            return gson.fromJson(responseString, StockFromShopResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // The exception is logged, then rethrown unchanged to the caller.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_post_product_stock_from_shop;
    }
}
