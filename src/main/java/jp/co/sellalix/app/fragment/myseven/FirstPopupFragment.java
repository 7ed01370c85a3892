/*
 * Shows a full-screen first-launch popup with no toolbar and closes its host activity three
 * seconds after the view is created.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * 初回起動時のポップアップ。3秒表示後に自動で閉じる。
 */

public class FirstPopupFragment extends BaseFragment {
    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_seven_first_popup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A Handler built with no arguments posts to the current thread's Looper, which is the
        // main thread because onViewCreated runs there. The 3000 ms delay counts from view
        // creation, not from when the popup first draws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Activity activity = getActivity();
                // The runnable can fire after the fragment is detached, when getActivity returns
                // null. In that case finish is skipped.
                if (activity != null) {
                    activity.finish();
                }
            }
        }, 3000L);

    }
}
