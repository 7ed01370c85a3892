package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
