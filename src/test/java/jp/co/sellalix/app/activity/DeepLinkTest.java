package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.coupon.CouponDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** J29: a universal link to a coupon opens that coupon's detail on the running app. */
    @Test
    public void openCouponFromLink() {
        AppStart.startAsMember();
        Screens.link("https://app.sellalix.example/app/coupon_detail?coupon_id=C0002");

        CouponDetailFragment detail = Screens.await(CouponDetailFragment.class);
        assertEquals("C0002", detail.getArguments().getString("couponId"));
    }

    /** J29: a scheme link while no screen of the app runs starts it through the splash screen, which opens the coupon. */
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
}
