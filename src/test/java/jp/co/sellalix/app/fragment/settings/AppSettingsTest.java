package jp.co.sellalix.app.fragment.settings;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static jp.co.sellalix.app.Screens.texts;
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
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.fragment.NotificationPermissionFragment;
import jp.co.sellalix.app.fragment.coupon.CouponListFragment;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeAchieveFragment;
import jp.co.sellalix.app.fragment.myseven.news.NewsListFragment;

/**
 * The app settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /** The app settings open from the menu; the notification row opens the OS settings of this app. */
    @Test
    public void notificationSettings() {
        startAsGuest();
        click(R.id.app_settings);
        await(a -> shows(a, "AppSettingsFragment"));
        click(R.id.notificationSettingButton);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }

    /**
     * While the app's notifications are off, the news list's popup and the coupon list's banner ask to allow
     * them; each opens the OS settings of this app.
     */
    @Test
    public void notificationsOffAreAskedFor() throws Exception {
        // After a reset hanako's login is her first: the news list also shows her achieved badge's popup.
        ApiTestSupport.admin("reset");
        MainActivity main = (MainActivity) startAsMember();
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        main.findViewById(R.id.rightButton).performClick();
        Screens.click(Screens.await(NotificationPermissionFragment.class), R.id.notificationPermissionPopupAllowBtn);
        assertEquals("package:" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        Screens.click(Screens.await(BadgeAchieveFragment.class), android.R.id.closeButton);
        Screens.await(NewsListFragment.class).getActivity().finish();
        click(R.id.couponTab);
        CouponListFragment coupons = Screens.await(CouponListFragment.class);
        runUntil(a -> texts(coupons.getView()).contains("クーポンのお知らせを受け取りましょう"));
        Screens.click(coupons, R.id.bannerTextArea);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
