package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.coupon.CouponDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** A universal link to a coupon opens that coupon's detail on the running app. */
    @Test
    public void openCouponFromLink() {
        AppStart.startAsMember();
        Screens.link("https://app.sellalix.example/app/coupon_detail?coupon_id=C0002");

        CouponDetailFragment detail = Screens.await(CouponDetailFragment.class);
        assertEquals("C0002", detail.getArguments().getString("couponId"));
    }

    /** A scheme link while no screen of the app runs starts it through the splash screen, which opens the coupon. */
    @Test
    public void openCouponFromLinkOnColdStart() {
        SEJApplication app = (SEJApplication) AppStart.startAsMember().getApplication();
        // The user leaves the app: its screens end, and the application's tracker drops them as their destroy does.
        for (Activity screen : app.getActivities()) screen.finish();
        app.getActivities().clear();
        Screens.link("sellalixapp://coupondetail?coupon_id=C0003");
        assertEquals(SplashActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());

        CouponDetailFragment detail = Screens.await(CouponDetailFragment.class);
        assertEquals("C0003", detail.getArguments().getString("couponId"));
    }

    /** The AppsFlyer SDK hands a OneLink's deep-link value to the app's callback, whose link opens that coupon. */
    @Test
    public void openCouponFromOneLink() {
        Activity main = AppStart.startAsMember();
        AppsFlyerLib.getInstance().performOnDeepLinking(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://sellalix.onelink.me/Ab1c?pid=email&deep_link_value=sellalixapp%3A%2F%2Fcoupondetail%3Fcoupon_id%3DC0004")), main);
        Intent view = Screens.awaitOutside();
        assertEquals("sellalixapp://coupondetail?coupon_id=C0004", view.getDataString());
        Screens.link(view.getDataString());

        CouponDetailFragment detail = Screens.await(CouponDetailFragment.class);
        assertEquals("C0004", detail.getArguments().getString("couponId"));
    }

    /** A guest who opens a mile link is told that it is for members, and stays on the guest home. */
    @Test
    public void mileLinkAsGuest() {
        Activity main = AppStart.startAsGuest();
        Screens.link("sellalixapp://mile");
        AppStart.runUntil(a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.guest_mile_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(AppStart.screen(), true, AppStart.shows(AppStart.current(), "GuestFragment"));
    }
}
