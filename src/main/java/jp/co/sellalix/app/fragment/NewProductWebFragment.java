/*
 * Fetches a display URL from a new-product API call and shows that page in the inherited web view.
 * reloadIfLoading sends the request when nothing has been loaded yet, and otherwise scrolls the
 * page to the top. loadNewProducts sets the shared loaded flag before sending, and both failure
 * callbacks clear it so that the next reloadIfLoading retries. A successful response passes the
 * URL to loadPage along with the pending history-clear flag.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.newproduct.NewProductRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.nproduct.GetNewProductResponse;
import jp.co.sellalix.app.model.api.response.nproduct.NewProductInfo;

import sinm.oc.mz.exception.MbaasException;

public class NewProductWebFragment extends WebViewFragment {

    /**
     * True from the moment a request is sent and reset only by onNetworkError or onResponseError,
     * so a success or an empty response leaves it set.
     */
    private boolean loaded;
    private boolean clearHistory;

    private void loadNewProducts() {
        SEJApplication application = getSEJApplication();
        if (null == application) return;

        String tokenId = application.getLoginToken();
        String popId = application.getPopinfoId();
        // Set before the reply arrives, so repeated reloadIfLoading calls during the wait only
        // scroll instead of sending again.
        loaded = true;

        // Without a login token the request carries a null token and the flag "1"; with one it
        // carries the token and "0", both under request code 200.
        if (null == tokenId) {
            putPendingFragment(200,
                    NewProductRequest.create(application, 200, null, popId, "1", this));
        } else {
            putPendingFragment(200,
                    NewProductRequest.create(application, 200, tokenId, popId, "0", this));
        }
    }

    @Override
    public void onNetworkError(int requestCode) {
        super.onNetworkError(requestCode);
        loaded = false;
    }

    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
        Logger.logWithTag("GetNewProductResponse", responseModel);

        if (null==responseModel || null==responseModel.getServiceInfo())
            return;
        GetNewProductResponse response = (GetNewProductResponse) responseModel;
        WebView webView = getWebView();
        if (null==webView) return;
        // The flag is handed to the base before loadPage and reset afterwards, so only the next
        // load performs the history clear.
        setClearHistoryPending(clearHistory);
        loadPage(((NewProductInfo)response.getServiceInfo()).getDispUrl());
        clearHistory = false;
    }

    @Override
    public void reloadIfLoading() {
        if (!loaded) {
            loadNewProducts();
        } else {
            WebView webView = getWebView();
            if (null != webView) {
                webView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView wv = view.findViewById(R.id.webView);
        wv.setBackgroundColor(getResources().getColor(R.color.topic_background));
    }

    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException e) {
        super.onResponseError(requestCode, statusCode, commonInfo, e);
        loaded = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview_for_appbarlayout;
    }
}
