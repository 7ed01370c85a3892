/*
 * Fetches one product's detail from the product API by item code, with the info type and an
 * advertising id as extra inputs. The private constructor switches the HTTP method to GET and
 * builds the request model. newInstance is the only way to get an instance, and it executes right
 * away. getRequestModel, getUrlResId and parseResponse supply the body, the endpoint resource and
 * Gson parsing; unlike the app-center calls, no token is copied into the model.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.ItemInfoDetailRequest;
import jp.co.sellalix.app.model.api.response.product.ItemInfoDetailResponse;

public class ItemInfoDetailCall extends ProductApiRequest<ItemInfoDetailRequest, ItemInfoDetailResponse> {

    private ItemInfoDetailRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param getItemInfoType
     * @param googleAD
     * @param ItemCode
     * @param listener
     */
    private ItemInfoDetailCall(@NonNull Context context, String getItemInfoType, String googleAD, String ItemCode, ApiResponseListener listener) {
        // This superclass takes no client id, unlike the app-center calls.
        super(context, listener);
        // GETメソッド
        this.setHttpMethod("GET");

        // The method is set before the model is built and before execute, so the first send
        // already uses GET.
        buildRequest(getItemInfoType, googleAD, ItemCode);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param getItemInfoType
     * @param googleAD
     * @param ItemCode
     * @param listener
     * @return
     */
    public static ItemInfoDetailCall newInstance(Context context, int requestCode, String getItemInfoType, String googleAD, String ItemCode, ApiResponseListener listener) {
        // The constructor is private, so this is the only entry point, and it always starts the
        // call.
        ItemInfoDetailCall instance = new ItemInfoDetailCall(context, getItemInfoType, googleAD, ItemCode, listener);

        // API呼び出し
        instance.execute(requestCode);
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param getItemInfoType
     * @param googleAD
     * @param ItemCode
     */
    private void buildRequest(String getItemInfoType, String googleAD, String ItemCode) {
        // The three strings go to the model as given; none is checked for null here.
        request = new ItemInfoDetailRequest(getItemInfoType, googleAD, ItemCode);

    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected ItemInfoDetailRequest getRequestModel() {
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected ItemInfoDetailResponse parseResponse(String responseBody) {
        ItemInfoDetailResponse response;
        try {
            // A null body parses to null; a malformed body throws JsonSyntaxException, which is
            // logged and rethrown.
            response = new Gson().fromJson(responseBody, ItemInfoDetailResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        // Resource id naming the detail endpoint.
        return R.string.url_api_get_product_item_info_detail;
    }
}
