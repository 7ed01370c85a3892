/*
 * Asks over GET whether a given item is in stock. The request is keyed by store code and item
 * code, plus kbn, checkItem, flightNo, storeGroup and sosinNo. The JSON reply is decoded into
 * StockFromItemResponse. create builds the fetcher and then executes it with the given request
 * code. Construction has already set GET and stored the StockFromItemRequest by then. getUrlResId
 * points the base class at the endpoint through a string resource.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.StockFromItemRequest;
import jp.co.sellalix.app.model.api.response.product.StockFromItemResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * 商品による在庫有無取得
 */
public class StockFromItemFetcher extends ProductApiRequest<StockFromItemRequest, StockFromItemResponse> {

    /**
     * Holds the model built from the seven constructor strings and never reassigned.
     */
    private StockFromItemRequest request;

    /**
     * All seven values are Strings, so a misordered call compiles without error. The position of
     * each argument is what decides which model field it fills.
     */
    private StockFromItemFetcher(@NonNull final Context context,
                              String storeCode,
                              String itemCode,
                              String kbn,
                              String checkItem,
                              String flightNo,
                              String storeGroup,
                              String sosinNo,
                              ApiResponseListener listener) {
        super(context, listener);
        setHttpMethod("GET");
        // リクエストのビルド
        buildRequest(storeCode, itemCode, kbn, checkItem, flightNo, storeGroup, sosinNo);
    }


    /**
     * Factory
     */
    public static StockFromItemFetcher create(Context context, int requestCode, String storeCode, String itemCode, String kbn, String checkItem, String flightNo, String storeGroup, String sosinNo,  ApiResponseListener listener) {
        // requestCode is consumed only by execute and never reaches the request model.
        final StockFromItemFetcher request = new StockFromItemFetcher(context, storeCode, itemCode, kbn, checkItem, flightNo, storeGroup, sosinNo, listener);
        request.execute(requestCode);
        return request;
    }

    /**
     * リクエストのビルド
     */
    private void buildRequest(String storeCode,
                              String itemCode,
                              String kbn,
                              String checkItem,
                              String flightNo,
                              String storeGroup,
                              String sosinNo) {
        // モデルの構築
        request = new StockFromItemRequest(storeCode, itemCode, kbn, checkItem, flightNo, storeGroup, sosinNo);
    }

    @Override
    protected StockFromItemRequest getRequestModel() {
        return request;
    }

    @Override
    protected StockFromItemResponse parseResponse(String responseString) {
        // レスポンスのJSONをクラスにパースする
        try {
            Gson gson = new Gson();
            // A null or empty reply string results in null from Gson.
            return gson.fromJson(responseString, StockFromItemResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged, then rethrown so the caller still receives the syntax error.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_stock_from_item;
    }
}
