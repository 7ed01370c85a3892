/*
 * Shows the page returned by the app property link for "twitter", reloading it each time
 * updateLoadingState runs, inside an app-bar layout with the topic background color.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.co.sellalix.app.R;

public class TwitterWebViewFragment extends WebViewFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview_for_appbarlayout;
    }
    @Override
    public void updateLoadingState() {
        if(getActivity() == null) return;
        if (getWebView() == null) return;
        loadPage(getAppProperty().getLinkURL(getActivity(), "twitter"));
    }
    @Override
    public void onViewPrepared() {
        clearView();
    }
    @Override
    public void onPause() {
        super.onPause();
        // resumeTimers acts on WebView timers process-wide, so a new WebView is created only to
        // resume them after super.onPause.
        WebView webView = new WebView(getActivity());
        webView.resumeTimers();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.webView).setBackgroundColor(getResources().getColor(R.color.topic_background));
    }
}
