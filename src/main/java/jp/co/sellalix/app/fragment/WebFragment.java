/*
 * Configures a WebViewFragment from an arguments bundle and reports screen-view paths to
 * SEJApplication. newArguments packs the URL, tracking name, flags and an app-versioned user
 * agent, and onCreate reads the tracking name and flags back. onWebPageFinished keeps currentPath,
 * which onResume sends again. The security flag makes onResume turn on host secure mode, and
 * onDestroyView turns it off.
 */
package jp.co.sellalix.app.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.util.ReviewHelper;
import jp.co.sellalix.app.view.SEJToolbar;

public class WebFragment extends WebViewFragment {

    private String screenName;
    private String firstPath;
    private String currentPath;
    private boolean insideTracking;
    private boolean showReload;
    private boolean securityEnabled;

    public static Bundle newArguments(Context context, String url, String screenName, String title, boolean insideTracking,boolean showReload,boolean isSecurityEnable) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("screenName", screenName);
        args.putBoolean("insideTracking", insideTracking);
        args.putBoolean("showReload", showReload);
        args.putBoolean("isSecurityEnable", isSecurityEnable);
        if (title != null) args.putString("title", title);
        try {
            // The user agent fills R.string.user_agent with this app's versionName. If the package
            // lookup fails, the "userAgent" key is left out and only the error is logged.
            args.putString("userAgent", context.getString(R.string.user_agent, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return args;
    }

    @Override
    protected void onWebPageFinished(WebView webView, String url) {
        super.onWebPageFinished(webView, url);
        SEJApplication application = getSejApplication();
        if (application == null) return;

        // With no screen name, pages load without any screen-view reports.
        if (screenName == null) return;
        // With insideTracking, every finished page is reported as "screenName/url". Otherwise only
        // the first URL counts. With screenName "news" and first page "a", "news/a" is sent.
        // Loading "b" sets currentPath to null. Returning to "a" sends "news/a" again.
        if (insideTracking) {
            currentPath = screenName + "/" + url;
            application.sendScreenName(currentPath);
        } else if (currentPath == null && firstPath == null) {
            firstPath = url;
            currentPath = screenName + "/" + firstPath;
            application.sendScreenName(currentPath);
        } else if (firstPath.equals(url)) {
            currentPath = screenName + "/" + firstPath;
            application.sendScreenName(currentPath);
        } else {
            // A null currentPath is what onResume sends while a page other than the first is
            // shown.
            currentPath = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isCreated = false;
        if (getArguments() != null) {
            // The "url" and "title" keys from newArguments are not read here.
            screenName = getArguments().getString("screenName");
            insideTracking = getArguments().getBoolean("insideTracking");
            showReload = getArguments().getBoolean("showReload");
            securityEnabled = getArguments().getBoolean("isSecurityEnable");
        }
        ReviewHelper.commitPending();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Secure mode is applied on every resume, not just once, and is turned off again in
        // onDestroyView.
        if (securityEnabled && host != null) {
            host.setSecure(true);
        }
        // Resending on resume reports the last tracked path again when the user comes back to this
        // screen.
        getSejApplication().sendScreenName(currentPath);
    }

    @Override
    public void setupToolbar(SEJToolbar sejToolbar) {
        super.setupToolbar(sejToolbar);
        // The browser buttons are changed only when reload is disabled. Otherwise the setup from
        // super.setupToolbar is left unchanged.
        if (!showReload)
            sejToolbar.setBrowserButtons(true, false, false, null);
    }
}
