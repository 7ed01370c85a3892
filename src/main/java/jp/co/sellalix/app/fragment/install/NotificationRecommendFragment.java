/*
 * Shows the notification recommendation screen during install, with a start button that opens the
 * app settings. The toolbar shows only the logo and a menu button, with no title, subtitle or back
 * navigation. Each resume shows the options menu and records a screen view tagged with the member
 * ID hash, and each pause hides the menu again.
 */
package jp.co.sellalix.app.fragment.install;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.MbaasMember;

public class NotificationRecommendFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.startButton).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        // The menu is hidden before the superclass pause, mirroring onResume, which shows it only
        // after the superclass resume.
        setMenuVisibility(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
        getSEJApplication().sendScreenViewCustom(getString(R.string.screen_name_push_recommender),
                MbaasMember.getMemberIdHash(), null);
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.LOGO;
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Other clicks are ignored, and the settings open only when the application object is
        // available.
        if (v.getId() == R.id.startButton) {
            SEJApplication app = getSEJApplication();
            if (app == null) {
                return;
            }
            openAppSettings();
        }
    }
}
