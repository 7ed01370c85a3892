/*
 * Fetches product info for a list of item codes from the product API using POST. The private
 * constructor sets the method and wraps the info type and code list into a request model.
 * newInstance builds the instance and executes it straight away under the caller's request code.
 * The overrides hand the model out as the body, name the endpoint resource and parse the reply
 * with Gson.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.ItemListByCodeRequest;
import jp.co.sellalix.app.model.api.response.product.ItemListByCodeResponse;

public class ItemListByCodeCall extends ProductApiRequest<ItemListByCodeRequest, ItemListByCodeResponse> {

    private ItemListByCodeRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param getItemInfoType
     * @param ItemCode
     * @param listener
     */
    private ItemListByCodeCall(@NonNull Context context, String getItemInfoType, List<String> ItemCode, ApiResponseListener listener) {
        // No client id is passed, matching the other product API calls.
        super(context, listener);
        // POSTメソッド
        this.setHttpMethod("POST");

        // The caller's code list is stored in the model by reference; an empty or null list is
        // sent as is.
        buildRequest(getItemInfoType, ItemCode);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param getItemInfoType
     * @param ItemCode
     * @param listener
     * @return
     */
    public static ItemListByCodeCall newInstance(Context context, int requestCode, String getItemInfoType, List<String> ItemCode, ApiResponseListener listener) {
        // Execute follows construction directly, so method and body are fixed before sending.
        ItemListByCodeCall instance = new ItemListByCodeCall(context, getItemInfoType, ItemCode, listener);

        // API呼び出し
        instance.execute(requestCode);
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param getItemInfoType
     * @param ItemCode
     */
    private void buildRequest(String getItemInfoType, List<String> ItemCode) {
        // Called once, from the constructor only.
        request = new ItemListByCodeRequest(getItemInfoType, ItemCode);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected ItemListByCodeRequest getRequestModel() {
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected ItemListByCodeResponse parseResponse(String responseBody) {
        ItemListByCodeResponse response;
        try {
            // Gson maps the body onto ItemListByCodeResponse; a body that does not fit throws
            // JsonSyntaxException.
            response = new Gson().fromJson(responseBody, ItemListByCodeResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // Logged, then rethrown unchanged.
            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        // Endpoint resource for the code-list search.
        return R.string.url_api_get_product_item_list_by_code;
    }
}
