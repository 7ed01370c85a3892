/*
 * Shows a WebView page whose URL the app property returns for the key "facebook", reloading it on
 * each loading-state update while the fragment is attached and the WebView exists; the view is
 * cleared when prepared and painted with the topic background colour.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.co.sellalix.app.R;

public class FacebookWebViewFragment extends WebViewFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview_for_appbarlayout;
    }

    @Override
    public void updateLoadingState() {
        if (getActivity() == null) {
            return;
        }
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }

        loadPage(getAppProperty().getLinkURL(getActivity(), "facebook"));
    }

    @Override
    public void onViewPrepared() {
        clearView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // resumeTimers acts on all WebViews in the process, so a throwaway instance is enough to
        // resume the shared timers after the base pause has run.
        WebView view = new WebView(getActivity());
        view.resumeTimers();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View webView = view.findViewById(R.id.webView);
        webView.setBackgroundColor(getResources().getColor(R.color.topic_background));
    }
}
