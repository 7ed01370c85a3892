package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsMember;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.ShadowMapView;

/**
 * The native store list with the location allowed (its own class: the location connection is static for the JVM).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class StoreListNearbyTest {

    /** From MyPage the member opens the store list, which lists the stores around the device, nearest first. */
    @Test
    public void storesAroundTheDevice() {
        NearbyTest.deviceAt(35.66, 139.744);
        startAsMember();
        Screens.link("sellalixapp://mypage");
        await(a -> shows(a, "MyPageFragment") && screen().contains("駅前中央店"));
        click(R.id.addFavoriteShopBtn1);
        StoreListFragment list = Screens.await(StoreListFragment.class);
        RecyclerView stores = (RecyclerView) Screens.view(list, R.id.storeRecyclerView);
        await(a -> stores.getChildCount() > 0 && Screens.texts(stores.getChildAt(0)).contains("芝公園"));
    }
}
