/*
 * Fetches stock information from the app-center API without any request body. newInstance builds
 * the instance and executes it at once. getRequestModel returns null, and no token handling is
 * overridden here. The reply is parsed with Gson into StockInfoResponse, and a parse error is
 * logged and rethrown.
 */
package app.network.product;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.response.product.StockInfoResponse;

public class StockInfoCall extends AppCenterApiRequest<RequestModel, StockInfoResponse> {

    /**
     * CTOR
     *
     * @param context
     * @param listener
     */
    private StockInfoCall(@NonNull Context context, ApiResponseListener listener) {
        // Uses the two-argument constructor, so no client id is given, unlike the other app-center
        // calls.
        super(context, listener);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param listener
     * @return
     */
    public static StockInfoCall newInstance(Context context, int requestCode, ApiResponseListener listener) {
        // The only way to create an instance, and it always starts the call.
        StockInfoCall instance = new StockInfoCall(context, listener);

        // API呼び出し
        instance.execute(requestCode);
        return instance;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected StockInfoResponse parseResponse(String responseBody) {
        StockInfoResponse response;
        try {
            // A null body yields a null response.
            response = new Gson().fromJson(responseBody, StockInfoResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // Rethrown after logging so the caller sees the parse failure.
            throw e;
        }
        return response;
    }

    @Override
    protected RequestModel getRequestModel(){
        // No body model, so whatever the superclass sends is built without request parameters from
        // this class.
        return null;
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_stock_info_file;
    }
}
