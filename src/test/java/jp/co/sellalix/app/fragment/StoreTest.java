/*
 * Two tests drive the app through the AppStart and Screens helpers and poll the screen with await
 * until a condition holds. The map test answers the activity's permission request with a refusal,
 * then checks which store page the web view loaded. The favourite test opens the store from MyPage
 * and flips the detail's favoriteState from 3 to 1 and back through the my-shop button; only the
 * removal passes through a confirmation dialog.
 */
package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.ShadowMapView;
import jp.co.sellalix.app.activity.MenuLinkTest;

/**
 * Stores: the store map tab and the favourite stores.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** A guest opens the store map from the menu and refuses the location; the map centres on the guest's prefecture (Tokyo). */
    @Test
    public void storesNearby() {
        startAsGuest();
        click(R.id.new_store_for_guest);
        // The request is read only after the activity has made it; reading it earlier would give
        // null.
        await(a -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        // The result array matches the number of requested permissions, so every one of them is
        // refused, however many were asked.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The refusal is delivered straight to the current activity, which then picks the fallback
        // centre.
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        await(a -> shows(a, "StoreTabWebViewFragment")
                && String.valueOf(MenuLinkTest.loaded(a)).startsWith("http://127.0.0.1:18080/web/store.html?lat=35.68944&lon=139.69167"));
    }

    /** The seed member's favourite store shows on MyPage; on its detail she removes it from the favourites and adds it again. */
    @Test
    @Config(shadows = ShadowMapView.class)
    public void favouriteStore() {
        startAsMember();
        Screens.link("sellalixapp://mypage");
        await(a -> shows(a, "MyPageFragment") && screen().contains("駅前中央店"));
        click(R.id.favoriteShopLayout);
        StoreDetailFragment detail = Screens.await(StoreDetailFragment.class);
        // Here 3 marks the store as a favourite and 1 as not, the two states the steps below move
        // between.
        await(a -> detail.favoriteState == 3 && screen().contains("マルチコピー"));
        click(R.id.btn_my_shop);
        // Removal is confirmed in a dialog first; its positive button carries the removal through.
        await(a -> shows(a, "ErrorDialogFragment"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(a -> detail.favoriteState == 1);
        // Adding it back needs no dialog, so the state returns to 3 at once.
        click(R.id.btn_my_shop);
        await(a -> detail.favoriteState == 3);
    }
}
