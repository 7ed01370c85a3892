/*
 * Checks that the store map tab lists the stores near a simulated device location. deviceAt grants
 * both location permissions and feeds a GPS fix to the shadow location manager. The test does this
 * before the guest start, so the fix is there when the tab asks for it. It then waits for a loaded
 * page whose address holds the coordinates and reads that page from the server. The check is on
 * the order of the store names in it.
 */
package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MenuLinkTest;

/**
 * Stores near the device, with the location allowed: the device's location manager reports the place.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /** Allows the location and has the device report lat/lon. */
    public static void deviceAt(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // The fix is stamped with the current clock, so it carries a present time rather than
        // zero.
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the fix is simulated, so the app's location check already
        // passes when the tab asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The store map tab shows the stores near the device's location, nearest first. */
    @Test
    public void storesNearTheDevice() throws Exception {
        deviceAt(35.66, 139.744);
        startAsGuest();
        click(R.id.new_store_for_guest);
        // The query must hold lat=35.66&lon=139.744 exactly as deviceAt set them; loaded then
        // yields that page's address for fetching.
        String url = MenuLinkTest.loaded(await(a -> String.valueOf(MenuLinkTest.loaded(a)).contains("lat=35.66&lon=139.744")));
        // The \A delimiter matches only at the input's start, so next() returns the whole page as
        // one string.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            String shops = page.next();
            // indexOf > 0 requires 芝公園 to appear, and 青山通り must come after it, giving the
            // nearest-first order. 駅前中央 must be absent; the page itself is the failure message.
            assertTrue(shops, shops.indexOf("芝公園") > 0 && shops.indexOf("青山通り") > shops.indexOf("芝公園") && !shops.contains("駅前中央"));
        }
    }
}
