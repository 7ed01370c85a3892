/*
 * Fetches the service list over GET and maps the JSON reply to ServiceListResponse. Unlike the
 * other product fetchers, it takes no search arguments. buildRequest does nothing, so the request
 * field is never assigned and getRequestModel returns null. create constructs the fetcher and
 * executes it immediately with the given request code.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.ServiceListRequest;
import jp.co.sellalix.app.model.api.response.product.ServiceListResponse;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

/**
 * サービス一覧取得
 */
public class ServiceListFetcher extends ProductApiRequest<ServiceListRequest, ServiceListResponse> {
    /**
     * Never assigned anywhere in this class, so it stays null for the life of the instance.
     */
    private ServiceListRequest request;

    private ServiceListFetcher(@NonNull final Context context, ApiResponseListener listener)
    {
        super(context, listener);
        setHttpMethod("GET");
        // リクエストのビルド
        buildRequest();
    }


    /**
     * Factory
     */
    public static ServiceListFetcher create(Context context, int requestCode, ApiResponseListener listener)
    {
        // Only the context and the listener are needed, because the request carries no values from
        // this class.
        final ServiceListFetcher request = new ServiceListFetcher(context, listener);
        request.execute(requestCode);
        return request;
    }

    @Override
    protected ServiceListRequest getRequestModel() {
        return request;
    }

    @Override
    protected ServiceListResponse parseResponse(String responseString) {
        try {
            // レスポンスのJSONをクラスにパースする
            Gson gson = new Gson();
            // An empty or null reply makes Gson return null here rather than throw.
            return gson.fromJson(responseString, ServiceListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // The exception is logged and then rethrown, so a malformed reply still surfaces as a
            // failure.
            throw e;
        }
    }

    /**
     * リクエストのビルド
     */
    private void  buildRequest() {
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_service_list;
    }
}
