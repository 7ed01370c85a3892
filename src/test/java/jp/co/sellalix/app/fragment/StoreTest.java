package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsMember;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.SchemeActivity;

/**
 * Stores: a store's detail and the favourite stores.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** The favourite store cards of MyPage, laid out as a screen would, once they are filled. */
    private static RecyclerView shops(Activity activity) {
        RecyclerView rv = activity == null ? null : activity.findViewById(R.id.favoriteShopRecyclerView);
        if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) return null;
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 400);
        return rv.getChildCount() > 0 ? rv : null;
    }

    /** J23: a member opens a favourite store's detail from MyPage, sees its address and removes it from the favourites. */
    @Test
    public void storeDetailAndFavourite() {
        startAsMember();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sellalixapp://mypage"))).setup();
        RecyclerView rv = shops(await(a -> shows(a, "MyPageFragment") && shops(a) != null));
        rv.getChildAt(0).findViewById(R.id.favoriteShopLayout).performClick();
        await(a -> shows(a, "StoreDetailFragment") && screen().contains("東京都サンプル区1-2"));
        System.out.println(screen());
        click(R.id.btn_my_shop);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(a -> false);
    }
}
