/*
 * Searches for stores by keyword over POST. The search combines a term, area codes (prefecture,
 * city, district), transport codes (transportation, station, stationKbn) and a list of service
 * types. The reply JSON is decoded into ShopListByKeywordResponse. create constructs the fetcher,
 * which sets POST and builds the ShopListByKeywordRequest, and only then calls execute with the
 * request code. The base class receives the model, parser and endpoint resource through the three
 * overrides.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.ShopListByKeywordRequest;
import jp.co.sellalix.app.model.api.response.product.ShopListByKeywordResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * キーワードによる店舗一覧取得
 */
public class ShopListByKeywordFetcher extends ProductApiRequest<ShopListByKeywordRequest, ShopListByKeywordResponse> {
    /**
     * Assigned in the constructor from all eight search values and not modified afterwards.
     */
    private ShopListByKeywordRequest request;

    /**
     * Seven String parameters come in a row, so the compiler cannot catch two of them being
     * swapped. Callers and buildRequest must keep this exact order.
     */
    private ShopListByKeywordFetcher(@NonNull final Context context,
                            String searchTerm,
                            String prefectureCode,
                            String cityCode,
                            String districtCode,
                            String transportationCode,
                            String stationCode,
                            String stationKbn,
                            List<String> serviceTypes,
                            ApiResponseListener listener) {
        super(context, listener);
        setHttpMethod("POST");
        // リクエストのビルド
        buildRequest(searchTerm, prefectureCode, cityCode, districtCode, transportationCode, stationCode, stationKbn, serviceTypes);
    }


    /**
     * Factory
     */
    public static ShopListByKeywordFetcher create(Context context,
                                         int requestCode,
                                         String searchTerm,
                                         String prefectureCode,
                                         String cityCode,
                                         String districtCode,
                                         String transportationCode,
                                         String stationCode,
                                         String stationKbn,
                                         List<String> serviceTypes,
                                         ApiResponseListener listener) {
        // The argument order here must match the constructor signature position for position. A
        // mismatch would still compile and would put codes into the wrong request fields.
        final ShopListByKeywordFetcher request = new ShopListByKeywordFetcher(context, searchTerm, prefectureCode, cityCode, districtCode, transportationCode, stationCode, stationKbn, serviceTypes, listener);
        request.execute(requestCode);
        return request;
    }

    /**
     * リクエストのビルド
     */
    private void buildRequest(String searchTerm,
                              String prefectureCode,
                              String cityCode,
                              String districtCode,
                              String transportationCode,
                              String stationCode,
                              String stationKbn,
                              List<String> serviceTypes) {
        // モデルの構築
        request = new ShopListByKeywordRequest(searchTerm, prefectureCode, cityCode, districtCode, transportationCode, stationCode, stationKbn, serviceTypes);
    }

    @Override
    protected ShopListByKeywordRequest getRequestModel() {
        return request;
    }

    @Override
    protected ShopListByKeywordResponse parseResponse(String responseString) {
        // レスポンスのJSONをクラスにパースする
        try {
            Gson gson = new Gson();
            // A null or empty reply string produces null instead of an exception.
            return gson.fromJson(responseString, ShopListByKeywordResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // The error is logged, then rethrown so the request still fails visibly.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_post_product_shop_list_by_keyword;
    }
}
