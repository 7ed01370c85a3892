/*
 * Loads the page that the app property gives for the key "instagram" on each loading-state update,
 * doing nothing while detached or before the WebView exists; the view is cleared when prepared.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.co.sellalix.app.R;

public class InstagramWebViewFragment extends WebViewFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview_for_appbarlayout;
    }

    @Override
    public void updateLoadingState() {
        if(getActivity() == null) {
            return;
        }
        WebView webView = getWebView();
        if(webView == null) {
            return;
        }

        loadPage(getAppProperty().getLinkURL(getActivity(), "instagram"));
    }

    @Override
    public void onViewPrepared() {
        clearView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookup relies on the layout chosen by getLayoutId having a view with the id webView,
        // since its result is used without a null check.
        View webView = view.findViewById(R.id.webView);
        webView.setBackgroundColor(getResources().getColor(R.color.topic_background));
    }
}
