/*
 * Loads a new-product page whose URL comes from a server response: updateLoadingState sends
 * request 200 through NewProductRequest with this fragment as callback, and a successful
 * response's display URL is loaded into the WebView. The loading flag marks a request in flight;
 * while it is set, a further update only scrolls the WebView to the top, and the error and
 * network-error callbacks clear it.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.co.sellalix.app.R;
import app.newproduct.NewProductRequest;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.nproduct.GetNewProductResponse;

import sinm.oc.mz.exception.MbaasException;

public class NewProductWebViewFragment extends WebViewFragment {

    private boolean loading;

    private boolean needsScroll;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview_for_appbarlayout;
    }

    @Override
    public void onResponseError(int transactionId, int callId, CommonInfo requestInfo, MbaasException error) {
        super.onResponseError(transactionId, callId, requestInfo, error);
        loading = false;
    }

    @Override
    public void onResponseSuccess(int transactionId, int callId, ResponseModel response) {
        super.onResponseSuccess(transactionId, callId, response);
        Logger.logWithTag("GetNewProductResponse", response);

        // A null response or missing service info leaves the page unchanged.
        if(response == null || response.getServiceInfo() == null) {
            return;
        }

        // The cast assumes that every response reaching this callback belongs to the request
        // registered under id 200.
        GetNewProductResponse info = (GetNewProductResponse) response;

        WebView webView = getWebView();
        if(webView == null) {
            return;
        }

        // needsScroll is handed to the base before the load and reset right after it, so it
        // affects one load only.
        setClearHistoryPending(needsScroll);

        loadPage(info.getServiceInfo().getDispUrl());

        needsScroll = false;
    }


    @Override
    public void onNetworkError(int transactionId) {
        super.onNetworkError(transactionId);
        loading = false;
    }

    private void requestNewProducts() {
        SEJApplication app = getSEJApplication();
        if(app == null) {
            return;
        }

        String areaCode = app.getLoginToken();
        String lastRequestTime = app.getPopinfoId();

        // registFlag is "1" when no login token is stored and "0" otherwise; the token is sent as
        // areaCode and the popinfo id as lastRequestTime.
        String registFlag = "0";
        if (areaCode == null) {
            registFlag = "1";
            areaCode = null;
        }
        // Set before registering, so an update that arrives during the request takes the
        // scroll-to-top branch instead of sending again.
        loading = true;
        registerCallback(200, NewProductRequest.create(app, 200, areaCode, lastRequestTime, registFlag, this));
    }

    @Override
    public void updateLoadingState() {
        // リロード中でなければ更新
        if(!loading) {
            requestNewProducts();
        } else {
            WebView webView = getWebView();
            if(webView == null) {
                return;
            }

            webView.scrollTo(0, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View webView = view.findViewById(R.id.webView);
        webView.setBackgroundColor(getResources().getColor(R.color.topic_background));
    }

}
