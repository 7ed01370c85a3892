package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.product.ItemListByGenreRequest;
import jp.co.sellalix.app.model.api.response.product.ItemListByGenreResponse;

/**
 * Fetches product items by genre with a GET request. It takes the same parameters as the keyword
 * call but uses a different method.
 */
public class ItemListByGenreCall extends ProductApiRequest<ItemListByGenreRequest, ItemListByGenreResponse> {

    private ItemListByGenreRequest request;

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
    private ItemListByGenreCall(@NonNull Context context, String getItemInfoType, String ItemCode, int ItemFlag, int EffctFlag, ApiResponseListener listener) {
        // Uses the two-argument base constructor, so no client ID is passed.
        super(context, listener);
        // GETメソッド
        this.setHttpMethod("GET");

        // The method is already set to GET here, before execute runs in newInstance. Callers pass
        // the page size (ItemFlag) before the start offset (EffctFlag).
        buildRequest(getItemInfoType, ItemCode, EffctFlag, ItemFlag);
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
    public static ItemListByGenreCall newInstance(Context context, int requestCode, String getItemInfoType, String ItemCode, int ItemFlag, int EffctFlag, ApiResponseListener listener) {
        // Construction and execution are combined, so the returned call has already been started
        // with requestCode.
        ItemListByGenreCall instance = new ItemListByGenreCall(context, getItemInfoType, ItemCode, ItemFlag, EffctFlag, listener);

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
        // The two int flags are passed through unchanged. No range is checked here.
        request = new ItemListByGenreRequest(getItemInfoType, ItemCode, ItemFlag, EffctFlag);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected ItemListByGenreRequest getRequestModel() {
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected ItemListByGenreResponse parseResponse(String responseBody) {
        ItemListByGenreResponse response;
        try {
            // Gson returns null for an empty body instead of throwing. A syntax error is logged
            // and then rethrown unchanged.
            response = new Gson().fromJson(responseBody, ItemListByGenreResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_item_list_by_genre;
    }
}
