package jp.co.sellalix.app.fragment.coupon;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;

/**
 * Coupons held by the member: the coupon tab's list and a coupon's use at the register.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CouponTest {

    /** J16: the coupon list shows the held coupons; using one shows its barcode with the member's, and it leaves the usable ones. */
    @Test
    public void useAHeldCoupon() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment list = await(CouponListFragment.class);
        runUntil(a -> texts(list.getView()).contains("4枚"));
        assertTrue(texts(list.getView()), texts(list.getView()).contains("4枚"));
        RecyclerView rows = list.getView().findViewById(R.id.couponRecyclerView);
        rows.getChildAt(1).findViewById(R.id.useAreaSingleUse).performClick();
        CouponUseFragment use = await(CouponUseFragment.class);
        runUntil(a -> texts(use.getView()).contains("99"));
        assertTrue(texts(use.getView()), texts(use.getView()).contains("2900  0000  0001  1"));
        AppStart.current().onBackPressed();
        runUntil(AppStart::isMain);
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment again = await(CouponListFragment.class);
        runUntil(a -> texts(again.getView()).contains("3枚"));
        assertTrue(texts(again.getView()), texts(again.getView()).contains("3枚"));
    }
}
