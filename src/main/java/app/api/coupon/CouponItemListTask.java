/*
 * Fetches the coupon item list from the product API using HTTP GET. The constructor switches the
 * method to GET and builds a CouponItemListRequest from devKbn and sarteVer, create starts the
 * task with the caller's id, and parseResponse maps the reply onto CouponItemListResponse. Unlike
 * the app-center tasks, it takes no token and does not override updateOmniToken.
 */
package app.api.coupon;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.ProductApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.coupon.CouponItemListRequest;
import jp.co.sellalix.app.model.api.response.coupon.CouponItemListResponse;

/**
 * 優待券商品一覧取得 <br/>
 */
public class CouponItemListTask extends ProductApiRequest<CouponItemListRequest, CouponItemListResponse> {
    private CouponItemListRequest request;

    private CouponItemListTask(@NonNull Context context,  String devKbn, String sarteVer, ApiResponseListener listener) {
        super(context,listener);
        // This is set in the constructor, so the method is already GET before create calls
        // execute.
        this.setHttpMethod("GET");
        initRequest(devKbn, sarteVer);
    }

    public static CouponItemListTask create(Context context,int id, String devKbn, String sarteVer,ApiResponseListener listener) {
        CouponItemListTask task = new CouponItemListTask(context,devKbn,sarteVer,listener);
        task.execute(id);
        return task;
    }

    private void initRequest(String devKbn, String sarteVer) {
        // Both strings are stored in the request as given, with no check for null or empty values
        // here.
        request = new CouponItemListRequest(devKbn, sarteVer);
    }

    @Override
    protected CouponItemListRequest getRequestModel() {
        return request;
    }

    @Override
    protected CouponItemListResponse parseResponse(String jsonText) {
        try {
            return new Gson().fromJson(jsonText, CouponItemListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and then rethrown, so a malformed reply fails instead of yielding null.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_product_coupon_item_list;
    }
}
