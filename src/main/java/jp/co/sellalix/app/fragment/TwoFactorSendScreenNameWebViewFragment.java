/*
 * Shows a two-factor web page and sends screen-view tracking names built from the "screenName"
 * argument plus the page URL. onCreate reads the arguments that set the tracking mode, the reload
 * button and the secure-window flag. The window is marked secure while resumed and cleared in
 * onDestroyView.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.view.SEJToolbar;

public class TwoFactorSendScreenNameWebViewFragment extends TwoFactorWebFragment {
    private String screenName;
    private String currentUrl;

    private boolean insideTracking;
    private String lastUrl;

    private boolean showReload;
    private boolean isSecurityEnable;

    @Override
    protected void onWebPageFinished(WebView webView, String url) {
        super.onWebPageFinished(webView, url);

        SEJApplication app = getSEJApplication();
        if (app == null) return;

        // 引数にsreenNameが指定されていない場合にはスクリーンネームを送らない
        if (screenName == null) return;
        //トラッキング文字列作成
        if (insideTracking) {
            // In inside-tracking mode, every finished page is tracked as screenName followed by
            // its URL.
            currentUrl = screenName + url;
        } else {
            // Otherwise only the first page URL is tracked: its later reloads are resent, and any
            // other URL clears currentUrl and sends nothing. Example: pages A, B, A send
            // screenName+A, nothing, then screenName+A again.
            if (currentUrl == null && lastUrl == null) {
                lastUrl = url;
                currentUrl = screenName + lastUrl;
            } else if (lastUrl.equals(url)) {
                currentUrl = screenName + lastUrl;
            } else {
                currentUrl = null;
                return;
            }
        }

        app.sendScreenView(currentUrl);
    }

    @Override
    public void setupToolbar(SEJToolbar toolbar) {
        super.setupToolbar(toolbar);
        // The toolbar's browser buttons are overridden only when showReload is false.
        if (!showReload) {
            toolbar.setBrowserButtons(true, false, false, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = false;
        if (getArguments() != null) {
            screenName = getArguments().getString("screenName");
            Logger.log(this.getClass().getSimpleName() + " test001 onCreate mScreenName:"+ screenName);
            insideTracking = getArguments().getBoolean("insideTracking");
            showReload = getArguments().getBoolean("showReload");
            isSecurityEnable = getArguments().getBoolean("isSecurityEnable");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the secure flag that onResume sets when isSecurityEnable is true.
        if (host != null)
            host.setSecure(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(this.getClass().getSimpleName() + " test001 onResume mScreenName:"+ screenName);
        // currentUrl can be null here, before any page has finished or after a different URL
        // cleared it, and is sent as it is.
        getSEJApplication().sendScreenView(currentUrl);
        // The bottom menu is shown for any screen name except ones containing
        // "user_info_two_factor_button".
        if(screenName != null && !screenName.contains("user_info_two_factor_button")) {
            getActivity().findViewById(R.id.bottomMenu).setVisibility(View.VISIBLE);
        }
        if (isSecurityEnable && host != null)
            host.setSecure(true);
    }
}
