/*
 * Looks up shops by a list of shop codes through the product API. The constructor selects POST and
 * builds a ShopListByCodeRequest from the code list, and create starts the loader with execute. No
 * one-time token is used, so there is no token sync override. The reply is parsed into a
 * ShopListByCodeResponse.
 */
package app.api.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ProductApiRequest;
import app.api.ApiResponseListener;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.shop.ShopListByCodeRequest;
import jp.co.sellalix.app.model.api.response.shop.ShopListByCodeResponse;

public class ShopListByCodeLoader extends ProductApiRequest<ShopListByCodeRequest, ShopListByCodeResponse> {

    private ShopListByCodeRequest request;

    private ShopListByCodeLoader(@NonNull Context context,
                               List<String> shopList,
                               ApiResponseListener listener) {
        super(context, listener);
        // Set in the constructor, so the method is already POST when create calls execute.
        setHttpMethod("POST");
        initRequest(shopList);
    }

    public static ShopListByCodeLoader create(Context context, int requestId,
                                                  List<String> shopList,
                                              ApiResponseListener listener)
    {
        ShopListByCodeLoader task = new ShopListByCodeLoader(context, shopList, listener);
        task.execute(requestId);
        return task;
    }

    private void initRequest(List<String> shopList) {
        // The code list goes into the body as given; an empty list is not rejected here.
        request = new ShopListByCodeRequest(shopList);
    }


    @Override
    protected ShopListByCodeRequest getRequestModel() {
        return request;
    }

    @Override
    protected ShopListByCodeResponse parseResponse(String responseBody) {
        try {
            // Malformed JSON is logged and rethrown. An empty reply yields null.
            return new Gson().fromJson(responseBody, ShopListByCodeResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_shop_list_by_code;
    }

}
