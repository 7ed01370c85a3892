/*
 * Reports a screen name to the application as pages finish loading, configured from a Bundle built
 * by createArguments and read back in onCreate. With insideTracking, every finished page is
 * reported as the screen name plus its URL; otherwise only the first page loaded is reported, and
 * the last reported value is sent again on each resume. The host's secure setting is turned on
 * while resumed when requested, and off when the view is destroyed.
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
import jp.co.sellalix.app.view.SEJToolbar;

public class SendScreenNameWebViewFragment extends WebViewFragment {
    private String screenName;
    private String lastPath;

    private boolean insideTracking;

    private boolean showReload;

    private boolean securityEnabled;

    /**
     * 最後に送信した画面名
     */
    private String trackedUrl;

    public static Bundle createArguments(Context context, String url, String screenName, String title,
                                         boolean insideTracking, boolean showReload, boolean securityEnabled) {
        Bundle bundle = new Bundle();
        // Keys here must match those read in onCreate; the security flag is stored under
        // "isSecurityEnable".
        bundle.putString("url", url);
        bundle.putString("screenName", screenName);
        bundle.putBoolean("insideTracking", insideTracking);
        bundle.putBoolean("showReload", showReload);
        bundle.putBoolean("isSecurityEnable", securityEnabled);
        if(title != null) {
            bundle.putString("title", title);
        }
        // userAgent is the user_agent string formatted with the installed version name; if the
        // package lookup fails, the error is logged and the key is left out.
        try {
            bundle.putString("userAgent", context.getString(R.string.user_agent, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch(PackageManager.NameNotFoundException ex) {
            Logger.logError(ex);
        }
        return bundle;
    }

    @Override
    protected void onWebPageFinished(WebView webView, String url) {
        super.onWebPageFinished(webView, url);
        SEJApplication app = getSEJApplication();

        if(app == null) {
            return;
        }

        if(screenName == null) {
            return;
        }

        // Example with screenName "S" and insideTracking off: the first page "/p1" sets lastPath
        // and sends "S/p1"; a later "/p2" clears trackedUrl and sends nothing; coming back to
        // "/p1" sends "S/p1" again.
        if(insideTracking) {
            trackedUrl = screenName + url;
        } else if(trackedUrl != null || lastPath != null) {
            // lastPath is non-null here, because with insideTracking off trackedUrl is only ever
            // set after lastPath.
            if(lastPath.equals(url)) {
                trackedUrl = screenName + lastPath;
            } else {
                // 最初のページ以外では画面名を送らない
                trackedUrl = null;
                return;
            }
        } else {
            lastPath = url;
            trackedUrl = screenName + lastPath;
        }

        app.sendScreenName(trackedUrl);
    }

    @Override
    public void setupToolbar(SEJToolbar toolbar) {
        super.setupToolbar(toolbar);
        if(!showReload) {
            toolbar.setBrowserButtons(true, false, false, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = false;
        if(getArguments() != null) {
            screenName = getArguments().getString("screenName");
            insideTracking = getArguments().getBoolean("insideTracking");
            showReload = getArguments().getBoolean("showReload");
            securityEnabled = getArguments().getBoolean("isSecurityEnable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(securityEnabled && host != null) {
            host.setSecure(true);
        }
        // trackedUrl can be null here, before any page has finished or after leaving the first
        // page, and it is sent as it is.
        getSEJApplication().sendScreenName(trackedUrl);
    }
}
