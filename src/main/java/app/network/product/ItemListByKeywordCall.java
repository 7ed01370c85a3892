/*
 * Searches products by keyword through the product API using POST. The private constructor sets
 * the method and builds a request model from the info type, the keyword string and the two int
 * values. newInstance creates the instance and executes it immediately. The overrides supply that
 * model as the body, the endpoint resource id, and Gson parsing of the reply.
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
import jp.co.sellalix.app.model.api.request.product.ItemListByKeywordRequest;
import jp.co.sellalix.app.model.api.response.product.ItemListByKeywordResponse;

public class ItemListByKeywordCall extends ProductApiRequest<ItemListByKeywordRequest, ItemListByKeywordResponse> {

    private ItemListByKeywordRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param getItemInfoType
     * @param ItemCode
     * @param ItemFlag
     * @param EffctFlag
     * @param listener
     */
    private ItemListByKeywordCall(@NonNull Context context, String getItemInfoType, String ItemCode, int ItemFlag, int EffctFlag, ApiResponseListener listener) {
        // Product API superclass, built without a client id.
        super(context, listener);
        // POSTメソッド
        this.setHttpMethod("POST");

        // The two int values are passed to the model in the same order as the constructor received
        // them (ItemFlag, then EffctFlag), so a caller that swaps them changes the request.
        buildRequest(getItemInfoType, ItemCode, ItemFlag, EffctFlag);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param getItemInfoType
     * @param ItemCode
     * @param ItemFlag
     * @param EffctFlag
     * @param listener
     * @return
     */
    public static ItemListByKeywordCall newInstance(Context context, int requestCode, String getItemInfoType, String ItemCode, int ItemFlag, int EffctFlag, ApiResponseListener listener) {
        // Both int values flow unchanged from here to the model; for example, newInstance(ctx, 1,
        // type, "tea", 20, 0, l) builds the model with 20 then 0.
        ItemListByKeywordCall instance = new ItemListByKeywordCall(context, getItemInfoType, ItemCode, ItemFlag, EffctFlag, listener);

        // API呼び出し
        instance.execute(requestCode);
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param getItemInfoType
     * @param ItemCode
     * @param ItemFlag
     * @param EffctFlag
     */
    private void buildRequest(String getItemInfoType, String ItemCode, int ItemFlag, int EffctFlag) {
        // The model is created once and never rebuilt, so a new search needs a new instance.
        request = new ItemListByKeywordRequest(getItemInfoType, ItemCode, ItemFlag, EffctFlag);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected ItemListByKeywordRequest getRequestModel() {
        // Returned as-is; it holds no token field update, since this class does not override
        // updateOmniToken.
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected ItemListByKeywordResponse parseResponse(String responseBody) {
        ItemListByKeywordResponse response;
        try {
            // A null body gives a null response object instead of an exception.
            response = new Gson().fromJson(responseBody, ItemListByKeywordResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // Rethrown after logging so the failure still reaches the caller.
            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        // Endpoint resource for the keyword search.
        return R.string.url_api_get_product_item_list_by_keyword;
    }
}
