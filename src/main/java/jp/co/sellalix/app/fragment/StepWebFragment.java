/*
 * Web fragment that jumps to an in-page anchor chosen by a StepType after each page finishes
 * loading. createArguments builds the arguments bundle, onCreate reads the step and screen name
 * back from it, and onWebPageFinished runs the step's script.
 */
package jp.co.sellalix.app.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;

/**
 * URL とステップ種別を指定して Web ページを表示する.
 * ステップ種別に応じた javascript を実行し、ページ内のアンカーへ移動する.
 */
public class StepWebFragment extends WebViewFragment {

    private StepType step;

    private String screenName;

    private void navigateToStep(WebView webView) {
        String script;
        // COUPON moves to the "#step_coupon" anchor through JavaScript; DEFAULT leaves the page as
        // it loaded.
        switch (step) {
            case COUPON:
                script = "location.href = '#step_coupon'";
                webView.evaluateJavascript(script, null);
                break;
            case DEFAULT:
            default:
                // do nothing
                break;
        }
    }

    public static Bundle createArguments(Context context, String url, StepType step, String screenName) {
        Bundle args = new Bundle();
        args.putString("url", url);
        // The enum is stored by name so that onCreate can restore it with valueOf.
        args.putString("step", step.name());
        args.putString("screenName", screenName);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String userAgent = context.getString(R.string.user_agent, packageInfo.versionName);
            args.putString("userAgent", userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }

        return args;
    }

    @Override
    protected void onWebPageFinished(WebView webView, String url) {
        super.onWebPageFinished(webView, url);
        navigateToStep(webView);
    }

    @Override
    public String getScreenName() {
        // Example: screenName "guide" and url "top" give "guide/top".
        return screenName + "/" + getArguments().getString("url");
    }

    /**
     * Step種別.
     */
    public enum StepType {
        DEFAULT,
        COUPON
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // valueOf needs "step" to hold an exact constant name, which createArguments provides.
            step = StepType.valueOf(getArguments().getString("step"));
            screenName = getArguments().getString("screenName");
        }
    }

}
