package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.Screens;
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
}
