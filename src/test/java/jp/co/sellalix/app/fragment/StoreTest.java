package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static jp.co.sellalix.app.AppStart.startAsMember;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MenuLinkTest;
import jp.co.sellalix.app.activity.SchemeActivity;

/**
 * Stores: a store's detail and the favourite stores.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** The seed member's home; the achievement popup that it opens on the first start is closed as a user would. */
    private static void home() {
        startAsMember();
        long end = System.currentTimeMillis() + 10_000;
        runUntil(a -> shows(a, "GokoichiAchieveFragment") || System.currentTimeMillis() > end);
        if (shows(current(), "GokoichiAchieveFragment")) {
            click(android.R.id.closeButton);
            await(AppStart::isMain);
        }
    }


    /** The favourite store cards of MyPage, laid out as a screen would, once they are filled. */
    private static RecyclerView shops(Activity activity) {
        RecyclerView rv = activity == null ? null : activity.findViewById(R.id.favoriteShopRecyclerView);
        if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) return null;
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 400);
        return rv.getChildCount() > 0 ? rv : null;
    }

    /** J23: a guest opens the store map from the menu; without a location fix it centres on the guest's prefecture (Tokyo). */
    @Test
    public void storesNearby() {
        startAsGuest();
        click(R.id.new_store_for_guest);
        await(a -> shows(a, "StoreTabWebViewFragment") && String.valueOf(MenuLinkTest.loaded(a)).startsWith("http://127.0.0.1:18080/web/store.html?lat=35.68944&lon=139.69167"));
    }
}
