package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.startAsGuest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.Screens;

/**
 * A product's stock at a store near the device, with the location allowed (each test class has its own JVM, and the
 * Play services library keeps its connection to the location service for the JVM's life).
 */
@RunWith(RobolectricTestRunner.class)
public class StockTest {

    /** A product opened from a store's list shows the store's stock and its distance from the device. */
    @Test
    public void stockAtAStoreFromTheDevice() {
        NearbyTest.deviceAt(35.6902, 139.7671);
        startAsGuest();
        Screens.open(ProductDetailFragment.class, ProductDetailFragment.createArgumentsWithLocation("100002", "13", "0", "StoreDetail",
                "010000", "100001", "35.6812", "139.7671", "1", "0"));
        await(a -> screen().contains("現在地から1,001m"));
    }
}
