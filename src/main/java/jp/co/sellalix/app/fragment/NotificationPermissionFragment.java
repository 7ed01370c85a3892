/*
 * Shows a full-screen notification-permission popup with no toolbar and routes every tap through
 * one click handler. Tapping the outer layout or the disallow button logs a close event. Tapping
 * the image or the allow button opens the app settings and logs a permit-tap event labelled by
 * which of the two was tapped. Each of these paths then finishes the hosting activity, which
 * closes the popup along with it.
 */
package jp.co.sellalix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.SEJToolbar;

public class NotificationPermissionFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    protected String getScreenName() {
        return getString(R.string.screen_name_permission_popup);
    }

    @Override
    public void onClick(View view) {
        // The popup area has no case of its own and falls to default. Registering it as a listener
        // in onViewCreated makes it clickable, so taps inside the popup body are consumed there
        // instead of reaching the outer layout and closing the popup.
        switch (view.getId()) {
            case R.id.notificationPermissionPopupLayout:
            case R.id.notificationPermissionPopupDisallowBtn:
                getSEJApplication().sendGaHitOrScreen(
                        getString(R.string.event_category_permission_popup),
                        getString(R.string.event_action_close),
                        null);
                closeDialog();
                break;
            case R.id.notificationPermissionPopupImage:
                // The image and the allow button have the same effect and event action; only the
                // event label tells them apart.
                openAppSettings();
                getSEJApplication().sendGaHitOrScreen(
                        getString(R.string.event_category_permission_popup),
                        getString(R.string.event_action_permit_tap),
                        getString(R.string.event_label_image));
                closeDialog();
                break;
            case R.id.notificationPermissionPopupAllowBtn:
                openAppSettings();
                getSEJApplication().sendGaHitOrScreen(
                        getString(R.string.event_category_permission_popup),
                        getString(R.string.event_action_permit_tap),
                        getString(R.string.event_label_button));
                closeDialog();
                break;
            default: break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_permission_popup, container, false);
    }

    /**
     * Finishing the activity, rather than removing the fragment, closes the whole popup screen;
     * nothing happens if the fragment is already detached.
     */
    private void closeDialog() {
        Activity activity = getActivity();
        if (null != activity) {
            activity.finish();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.notificationPermissionPopupLayout).setOnClickListener(this);
        view.findViewById(R.id.notificationPermissionPopupArea).setOnClickListener(this);
        view.findViewById(R.id.notificationPermissionPopupImage).setOnClickListener(this);
        view.findViewById(R.id.notificationPermissionPopupAllowBtn).setOnClickListener(this);
        view.findViewById(R.id.notificationPermissionPopupDisallowBtn).setOnClickListener(this);
    }


}
