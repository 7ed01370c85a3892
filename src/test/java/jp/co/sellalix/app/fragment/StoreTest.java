package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MenuLinkTest;

/**
 * Stores: the store map tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** J23: a guest opens the store map from the menu and refuses the location; the map centres on the guest's prefecture (Tokyo). */
    @Test
    public void storesNearby() {
        startAsGuest();
        click(R.id.new_store_for_guest);
        await(a -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        await(a -> shows(a, "StoreTabWebViewFragment")
                && String.valueOf(MenuLinkTest.loaded(a)).startsWith("http://127.0.0.1:18080/web/store.html?lat=35.68944&lon=139.69167"));
    }

    /** J23: with the location allowed, the store map tab shows the stores near the device's location, nearest first. */
    @Test
    public void storesNearTheDevice() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.66);
        here.setLongitude(139.744);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        startAsGuest();
        click(R.id.new_store_for_guest);
        String url = MenuLinkTest.loaded(await(a -> String.valueOf(MenuLinkTest.loaded(a)).contains("lat=35.66&lon=139.744")));
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            String shops = page.next();
            assertTrue(shops, shops.indexOf("芝公園店") > 0 && shops.indexOf("青山通り店") > shops.indexOf("芝公園店") && !shops.contains("駅前中央店"));
        }
    }
}
