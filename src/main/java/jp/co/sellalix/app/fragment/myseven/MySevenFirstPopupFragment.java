/*
 * Shows a fixed popup layout with the toolbar disabled and no title or tracking screen name, then
 * finishes the hosting activity three seconds after its view is created, so the popup closes
 * itself.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.view.SEJToolbar;

public class MySevenFirstPopupFragment extends BaseFragment {

    @Nullable
    @Override
    public String getToolbarTitle() {
        return null;
    }

    @NonNull
    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @NonNull
    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Nullable
    @Override
    protected String getTrackingScreenName() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_seven_first_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound to the main thread's looper, since onViewCreated runs there.
        Handler handler = new Handler();
        // The task fires 3000 ms later, which sets how long the popup stays visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // アクティビティを閉じる。
                FragmentActivity activity = getActivity();
                // getActivity is null once the fragment is detached, for example if the user
                // leaves within the three seconds.
                if (activity != null) {
                    activity.finish();
                }
            }
        }, 3000);
    }

}
