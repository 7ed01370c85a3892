/*
 * Web fragment with its own two-factor layout that hides the activity's reload button and bottom
 * menu on every resume.
 */
package jp.co.sellalix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import jp.co.sellalix.app.R;

public class TwoFactorWebFragment extends WebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reload button becomes INVISIBLE and keeps its space in the layout, while the bottom
        // menu becomes GONE and frees its space. Subclasses such as ScreenTrackingWebFragment may
        // show the menu again after calling this.
        Activity activity = getActivity();
        // リロードボタン非表示
        activity.findViewById(R.id.browserReload).setVisibility(View.INVISIBLE);
        // ボトムメニュー非表示
        activity.findViewById(R.id.bottomMenu).setVisibility(View.GONE);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview_for_appbarlayout_for_two_factor;
    }

}
