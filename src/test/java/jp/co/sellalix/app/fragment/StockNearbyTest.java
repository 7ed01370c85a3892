package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.startAsGuest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.ShadowMapView;

/**
 * Stock nearby with the location allowed (a class of its own: the Play services library keeps its connection to
 * the location service for the JVM's life).
 */
@RunWith(RobolectricTestRunner.class)
public class StockNearbyTest {

    /** The stock map of a product lists the stores around the device that have it, with their distance. */
    @Test
    @Config(shadows = ShadowMapView.class)
    public void stockAroundTheDevice() {
        NearbyTest.deviceAt(35.6830, 139.7671);
        startAsGuest();
        Screens.open(ProductStockFragment.class, ProductStockFragment.buildArguments(RuntimeEnvironment.getApplication(), "100002",
                "010000", "梅おにぎり", "", "ProductList"));
        await(a -> screen().contains("駅前中央店") && screen().contains("現在地から200m"));
    }
}
