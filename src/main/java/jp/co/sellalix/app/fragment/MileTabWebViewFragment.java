/*
 * Sets up the base WebView fragment for the mile tab: the factory puts the mile value into tab
 * arguments, the toolbar title, logo type and tracking name come from resources, and the WebView
 * is set to lay pages out at its own width instead of a zoomed-out wide viewport.
 */
package jp.co.sellalix.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.SEJToolbar;

public class MileTabWebViewFragment extends WebViewFragment {

    private boolean firstLoad;

    public static MileTabWebViewFragment newInstance(Context context, int mile) {
        MileTabWebViewFragment fragment = new MileTabWebViewFragment();
        fragment.setArguments(createArgumentsWithTab(context, null, null, mile));
        return fragment;
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_mile);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.main_tab_mile);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.LOGO;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstLoad = false;
        isCreated = false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        WebView webView = (WebView)(view != null ? view.findViewById(R.id.webView) : null);

        // With wide viewport off, the page width follows the WebView width and a viewport meta tag
        // is ignored; with overview mode off, the page is not zoomed out to fit on load. Both are
        // skipped when inflation yields no WebView.
        if(webView != null) {
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
        }

        return view;
    }
}
