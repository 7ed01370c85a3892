/*
 * Requests a store list over POST from area and transport filters plus a list of service types.
 * The filters are passed as strings named prefectures, cities, districts, transportations and
 * stations. The JSON reply is decoded into ShopListResponse. create builds the fetcher and
 * executes it with the caller's request code. The constructor has already set POST and built the
 * ShopListRequest by then, and getRequestModel returns that model to the base class.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.ShopListRequest;
import jp.co.sellalix.app.model.api.response.product.ShopListResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * 店舗一覧取得
 */
public class ShopListFetcher extends ProductApiRequest<ShopListRequest, ShopListResponse> {
    /**
     * Set once by buildRequest inside the constructor. getRequestModel returns it unchanged
     * afterwards.
     */
    private ShopListRequest request;

    /**
     * The five filter strings are all of the same type, so their order is the only thing tying
     * each one to the right field in ShopListRequest.
     */
    private ShopListFetcher(@NonNull final Context context,
                            String prefectures,
                            String cities,
                            String districts,
                            String transportations,
                            String stations,
                            List<String> serviceTypes,
                            ApiResponseListener listener) {
        super(context, listener);
        setHttpMethod("POST");
        // リクエストのビルド
        buildRequest(prefectures, cities, districts, transportations, stations, serviceTypes);
    }


    /**
     * Factory
     */
    public static ShopListFetcher create(Context context,
                                         int requestCode,
                                         String prefecturesStr,
                                         String citiesStr,
                                         String districtsStr,
                                         String transportationsStr,
                                         String stationsStr,
                                         List<String> serviceTypes,
                                         ApiResponseListener listener) {
        // create's Str-suffixed parameters map one to one, in the same order, onto the
        // constructor's parameters. requestCode goes only to execute.
        final ShopListFetcher request = new ShopListFetcher(context, prefecturesStr, citiesStr, districtsStr, transportationsStr, stationsStr, serviceTypes, listener);
        request.execute(requestCode);
        return request;
    }

    /**
     * リクエストのビルド
     */
    private void buildRequest(String prefecturesStr,
                              String citiesStr,
                              String districtsStr,
                              String transportationsStr,
                              String stationsStr,
                              List<String> serviceTypes) {
        // モデルの構築
        request = new ShopListRequest(prefecturesStr, citiesStr, districtsStr, transportationsStr, stationsStr, serviceTypes);
    }

    @Override
    protected ShopListRequest getRequestModel() {
        return request;
    }

    @Override
    protected ShopListResponse parseResponse(String responseString) {
        // レスポンスのJSONをクラスにパースする
        try {
            Gson gson = new Gson();
            // Gson yields null for a null or empty reply, so the returned response may be null.
            return gson.fromJson(responseString, ShopListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // The error is logged and then rethrown to the caller.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_post_product_shop_list;
    }
}
