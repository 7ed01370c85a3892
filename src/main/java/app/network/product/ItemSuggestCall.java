/*
 * Requests search suggestions for a typed word from the product API using POST. The private
 * constructor sets the method and builds a request model from the info type, the search word and
 * an int suggest type. newInstance creates and executes the call in one step and returns the
 * running instance. The overrides provide the body, the endpoint resource and Gson parsing, and no
 * omni token is copied into the model.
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
import jp.co.sellalix.app.model.api.request.product.ItemSuggestRequest;
import jp.co.sellalix.app.model.api.response.product.ItemSuggestResponse;

public class ItemSuggestCall extends ProductApiRequest<ItemSuggestRequest, ItemSuggestResponse> {

    /**
     * Built once in the constructor; each new search word needs a new instance.
     */
    private ItemSuggestRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param getItemInfoType
     * @param searchWord
     * @param suggestType
     * @param listener
     */
    private ItemSuggestCall(@NonNull Context context, String getItemInfoType, String searchWord, int suggestType, ApiResponseListener listener) {
        // No client id is passed to this superclass.
        super(context, listener);
        // POSTメソッド
        this.setHttpMethod("POST");

        // The suggest type is forwarded as a plain int, and its range is not checked here.
        buildRequest(getItemInfoType, searchWord, suggestType);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param getItemInfoType
     * @param searchWord
     * @param suggestType
     * @param listener
     * @return
     */
    public static ItemSuggestCall newInstance(Context context,
                                              int requestCode,
                                              String getItemInfoType,
                                              String searchWord,
                                              int suggestType,
                                              ApiResponseListener listener) {
        // Each call to newInstance sends one request, so calling it per keystroke sends one
        // request per keystroke.
        ItemSuggestCall instance = new ItemSuggestCall(context, getItemInfoType, searchWord, suggestType, listener);

        // API呼び出し
        instance.execute(requestCode);
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param getItemInfoType
     * @param searchWord
     * @param suggestType
     */
    private void buildRequest(String getItemInfoType, String searchWord, int suggestType) {
        // The word is passed unchanged; any trimming or an empty word is left to the model and the
        // server.
        request = new ItemSuggestRequest(getItemInfoType, searchWord, suggestType);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected ItemSuggestRequest getRequestModel() {
        // Same model object each time the superclass asks for it.
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected ItemSuggestResponse parseResponse(String responseBody) {
        ItemSuggestResponse response;
        try {
            // Malformed JSON throws JsonSyntaxException, which the catch below logs and rethrows.
            response = new Gson().fromJson(responseBody, ItemSuggestResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // Rethrown, so no partial response is returned.
            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        // Endpoint resource for suggestions.
        return R.string.url_api_get_product_item_suggest;
    }
}
