/*
 * Settings screen built on BaseFragment, which supplies its toolbar title, its tracking screen
 * name and no right-hand toolbar button. onCreateView inflates the layout, and onViewCreated then
 * registers this fragment as the click listener of both buttons. onClick picks the action by view
 * id: the notification button calls BaseFragment's openAppSettings, and the display button opens
 * MySevenDisplaySettingFragment as a modal.
 */
package jp.co.sellalix.app.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.menu.lordania.MySevenDisplaySettingFragment;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * アプリ設定画面。マイページとメニューから開く設定項目の一覧.
 * Notifications open the OS settings of this app; the balance display setting opens its screen.
 */
public class AppSettingsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_app_settings);
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_app_settings);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both ids must exist in fragment_app_settings, because findViewById returns null for a
        // missing id and the setOnClickListener call would then throw.
        view.findViewById(R.id.notificationSettingButton).setOnClickListener(this);
        view.findViewById(R.id.displaySettingButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notificationSettingButton:
                openAppSettings();
                break;
            case R.id.displaySettingButton:
                // The modal is opened with request code 0 through BaseFragment's
                // startModalForResult.
                startModalForResult(0, MySevenDisplaySettingFragment.class);
                break;
            default:
                break;
        }
    }
}
