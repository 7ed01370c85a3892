/*
 * Sends analytics screen names of the form screenName + "/" + url as pages finish loading, and
 * resends the latest one on each resume. With insideTracking every finished page is reported.
 * Otherwise only the first page loaded and later returns to it are reported, and any other page
 * clears currentPath. It also shows again the bottom menu that TwoFactorWebFragment hides, and
 * turns secure display on host on in onResume and off in onDestroyView.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * 表示した Web ページの ScreenName を送信する.
 */
public class ScreenTrackingWebFragment extends TwoFactorWebFragment {

    private String screenName;

    /* Web ページ内の遷移ごとに ScreenName を送信するか */
    private boolean insideTracking;

    /* 初期ロードページパス */
    private String initialPath;

    /* 現在 browse 中のページパス ScreenName に使う */
    private String currentPath;

    private boolean showReload;

    private boolean securityEnabled;

    @Override
    protected void onWebPageFinished(WebView view, String url) {
        super.onWebPageFinished(view, url);

        SEJApplication app = getSEJApplication();
        if (null == app ) return;
        // Without a screenName from the arguments nothing is tracked and currentPath stays as it
        // was.
        if (null == screenName) return;

        if (insideTracking) {
            /* ScreenName をWebページパス含めて送信 */
            currentPath = screenName + "/" + url;
            // Example: screenName "news" and url "p2" send "news/p2".
            app.sendScreenName(currentPath);
        } else {
            // Both paths are null only before the first page finishes, so initialPath is fixed to
            // that first URL for the fragment's lifetime.
            if (null == currentPath && null == initialPath) {
                /* 最初に読み込まれたページ */
                initialPath = url;
                currentPath = screenName + "/" + initialPath;
                app.sendScreenName(currentPath);
            } else if (initialPath.equals(url)) {
                /* 最初のWebページパスと同じ場合は現在ページを送信 */
                currentPath = screenName + "/" + initialPath;
                app.sendScreenName(currentPath);
            } else {
                /* それ以外のページでは送信しない */
                currentPath = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = false;
        if (getArguments() != null) {
            screenName = getArguments().getString("screenName");

            Logger.logInfo(getClass().getSimpleName() + " test001 onCreate mScreenName:" + screenName);

            insideTracking = getArguments().getBoolean("insideTracking");
            showReload = getArguments().getBoolean("showReload");
            securityEnabled = getArguments().getBoolean("isSecurityEnable");
        }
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
        Logger.logInfo(getClass().getSimpleName() + " test001 onResume mScreenName:" + screenName);

        SEJApplication app = getSEJApplication();
        // Resends the path of the last tracked page; after an untracked page this value is null.
        app.sendScreenName(currentPath);

        // TwoFactorWebFragment.onResume hides the bottom menu, and this shows it again for every
        // screen name except those containing "user_info_two_factor_button".
        if (screenName != null && !screenName.contains("user_info_two_factor_button")) {
            getActivity().findViewById(R.id.bottomMenu).setVisibility(View.VISIBLE);
        }

        if (securityEnabled && host != null) {
            // The secure display set here is turned off again in onDestroyView.
            host.setSecure(true);
        }

    }

    @Override
    public void setupToolbar(SEJToolbar toolbar) {
        super.setupToolbar(toolbar);
        if (!showReload) {
            toolbar.setBrowserButtons(true, false, false, null);
        }
    }

}
