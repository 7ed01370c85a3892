package jp.co.sellalix.app.fragment.settings;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.fragment.NotificationPermissionFragment;

/**
 * The app settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /** J31: the app settings open from the menu; the notification row opens the OS settings of this app. */
    @Test
    public void notificationSettings() {
        startAsGuest();
        click(R.id.app_settings);
        await(a -> shows(a, "AppSettingsFragment"));
        click(R.id.notificationSettingButton);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }

    /** J31: with the app's notifications off, the news list asks to allow them; allowing opens the OS settings of this app. */
    @Test
    public void newsAsksToAllowNotifications() {
        MainActivity main = (MainActivity) startAsMember();
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        main.findViewById(R.id.rightButton).performClick();
        Screens.click(Screens.await(NotificationPermissionFragment.class), R.id.notificationPermissionPopupAllowBtn);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }
}
