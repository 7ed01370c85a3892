package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.shows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;

/**
 * The main screen's footer tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    /** A member switches the main tabs through the footer; each tab shows its screen. */
    @Test
    public void footerSwitchesTabs() {
        AppStart.startAsMember();
        int[] tabs = {R.id.couponTab, R.id.storeTab, R.id.productTab, R.id.mypageTab, R.id.mySevenTab};
        String[] screens = {"CouponListFragment", "StoreTabWebViewFragment", "ProductTabFragment", "MyPageFragment", "MySevenFragment"};
        for (int i = 0; i < tabs.length; i++) {
            // The tab bar ignores a second tap within 500 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(tabs[i]);
            String screen = screens[i];
            String previous = screens[(i + 4) % 5];
            await(a -> shows(a, screen) && !shows(a, previous));
        }
    }
}
