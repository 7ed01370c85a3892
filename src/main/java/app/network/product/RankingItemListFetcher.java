/*
 * Retrieves a ranking list over GET. The request model is built from a store code, a period, a
 * genre, a group, coop, and the optional saleRank and jan values. The JSON reply is decoded into
 * RankingItemListResponse. create builds the fetcher and executes it with the caller's request
 * code. The constructor has already stored the RankingItemListRequest at that point, so
 * getRequestModel has a model to return. getUrlResId names the endpoint through a string resource,
 * and parseResponse logs and rethrows malformed JSON.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.RankingItemListRequest;
import jp.co.sellalix.app.model.api.response.product.RankingItemListResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * ランキング一覧取得
 */
public class RankingItemListFetcher extends ProductApiRequest<RankingItemListRequest, RankingItemListResponse> {
    /**
     * Holds the model built from the seven constructor arguments. It is not changed after
     * construction.
     */
    private RankingItemListRequest request;

    /**
     * coop is a primitive int and so always has a value. saleRank and jan are Integer, so callers
     * may pass null for them, and this class forwards null unchanged to the model.
     */
    private RankingItemListFetcher(@NonNull final Context context,
                                                String storeCode,
                                                String period,
                                                String genre,
                                                String group,
                                                int coop,
                                                Integer saleRank,
                                                Integer jan,
                                                ApiResponseListener listener) {
        super(context, listener);
        setHttpMethod("GET");
        // リクエストのビルド
        buildRequest(storeCode, period, genre, group, coop, saleRank, jan);

    }


    /**
     * Factory
     */
    public static RankingItemListFetcher create(Context context,
                                                int requestCode,
                                                String storeCode,
                                                String period,
                                                String genre,
                                                String group,
                                                int coop,
                                                Integer saleRank,
                                                Integer jan,
                                                ApiResponseListener listener) {
        // period, genre and group are consecutive String parameters. Swapping them when calling
        // create compiles without error and silently sends the wrong values, so keep the argument
        // order aligned with the RankingItemListRequest constructor.
        final RankingItemListFetcher request =
                new RankingItemListFetcher(context, storeCode, period, genre, group, coop, saleRank, jan, listener);
        request.execute(requestCode);
        return request;
    }

    /**
     * リクエストのビルド
     */
    private void buildRequest(String storeCode,
                              String period,
                              String genre,
                              String group,
                              int coop,
                              Integer saleRank,
                              Integer jan) {
        // モデルの構築
        request = new RankingItemListRequest(storeCode, period, genre, group, coop, saleRank, jan);
    }

    @Override
    protected RankingItemListRequest getRequestModel() {
        return request;
    }

    @Override
    protected RankingItemListResponse parseResponse(String responseString) {
        // レスポンスのJSONをクラスにパースする
        try {
            Gson gson = new Gson();
            // Gson returns null when responseString is null or empty, so the parsed response may
            // be null.
            return gson.fromJson(responseString, RankingItemListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // The exception is logged first and then rethrown to the caller unchanged.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_ranking_item_list;
    }
}
