package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.fragments;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.api.ApiResponseListener;
import app.network.product.FavoriteRegisterKaijoCall;
import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.ShadowMapView;
import sinm.oc.mz.exception.MbaasException;
import stubs.server.LocalServer;

/**
 * The product tab: the lists by genre, the keyword search, a product's detail and stock nearby, and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /** The favourites go back to the seed for the next test. */
    @After
    public void resetServer() throws IOException {
        new URL(LocalServer.HOST + "/__admin/reset").openStream().close();
    }

    /** The list of the resumed page of that type once it shows products (not the loading row alone), laid out as a screen would. */
    private static RecyclerView list(Activity activity, Class<? extends Fragment> page) {
        for (Fragment f : fragments(activity)) {
            if (page.isInstance(f) && f.isResumed() && f.getView() != null) {
                RecyclerView rv = f.getView().findViewById(R.id.productRecyclerView);
                if (rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) {
                    rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                    rv.layout(0, 0, 320, 2000);
                    if (!names(rv).isEmpty()) return rv;
                }
            }
        }
        return null;
    }

    private static View cell(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A guest opens the product list from the menu, looks at the ranking and back, sees the new items of the catalogue and opens one's detail. */
    @Test
    public void browseProductsAndDetail() {
        startAsGuest();
        click(R.id.product_list_for_guest);
        await(a -> list(a, ProductListPageFragment.class) != null);
        // A second on the list: a ranking page asked again within half a second of its first load is dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TabLayout tabs = current().findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        await(a -> list(a, ProductRankingPageFragment.class) != null);
        tabs.getTabAt(0).select();
        RecyclerView rv = list(await(a -> list(a, ProductListPageFragment.class) != null), ProductListPageFragment.class);
        String name = ((TextView) cell(rv, 0).findViewById(R.id.productTextView)).getText().toString();
        assertTrue(screen(), name.contains("おにぎり"));
        cell(rv, 0).performClick();
        await(a -> shows(a, "ProductDetailFragment"));
        assertTrue(screen(), screen().contains(name));
        assertFalse(screen(), screen().contains(current().getString(R.string.no_product_detail)));
    }

    /** A guest opens the first product of the daily ranking of all genres, one not among the new items, and sees its detail. */
    @Test
    public void rankedProductDetail() {
        startAsGuest();
        click(R.id.product_list_for_guest);
        await(a -> list(a, ProductListPageFragment.class) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TabLayout) current().findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView rv = list(await(a -> list(a, ProductRankingPageFragment.class) != null), ProductRankingPageFragment.class);
        assertTrue(screen(), names(rv).startsWith("シュークリーム"));
        cell(rv, 0).performClick();
        await(a -> shows(a, "ProductDetailFragment") && (screen().contains("シュークリーム") || screen().contains(a.getString(R.string.no_product_detail))));
        assertFalse(screen(), screen().contains(current().getString(R.string.no_product_detail)));
    }

    /** The new-product toggle lists the new items of next week. */
    @Test
    public void newProductsOfNextWeek() {
        startAsGuest();
        click(R.id.product_list_for_guest);
        await(a -> list(a, ProductListPageFragment.class) != null);
        await(a -> {
            a.findViewById(R.id.newProductButton2).performClick();
            RecyclerView rv = list(a, ProductListPageFragment.class);
            TextView first = rv == null ? null : cell(rv, 0).findViewById(R.id.productTextView);
            return first != null && first.getText().toString().equals("塩むすび");
        });
    }

    /** A guest searches the products by a keyword from the list, then by a suggestion of the search screen. */
    @Test
    public void searchProducts() {
        startAsGuest();
        click(R.id.product_list_for_guest);
        await(a -> list(a, ProductListPageFragment.class) != null);
        EditText keyword = current().findViewById(R.id.searchEditText);
        keyword.setText("弁当");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(a -> shows(a, "ProductSearchFragment") && screen().contains("幕の内弁当"));
        ProductSearchFragment search = Screens.find(ProductSearchFragment.class);
        ((EditText) Screens.view(search, R.id.searchProductEditText)).setText("のり");
        RecyclerView suggestions = (RecyclerView) Screens.view(search, R.id.suggestionRecyclerView);
        await(a -> suggestions.getAdapter().getItemCount() > 0);
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        suggestions.layout(0, 0, 320, 2000);
        suggestions.getChildAt(0).performClick();
        await(a -> screen().contains("のり弁当") && !screen().contains("幕の内弁当"));
    }

    /** A guest who refuses the location sees which stores around her prefecture have a product in stock. */
    @Test
    @Config(shadows = ShadowMapView.class)
    public void stockNearby() {
        startAsGuest();
        click(R.id.product_list_for_guest);
        RecyclerView rv = list(await(a -> list(a, ProductListPageFragment.class) != null), ProductListPageFragment.class);
        cell(rv, 0).findViewById(R.id.productSearchButton).performClick();
        await(a -> shows(a, "ProductStockFragment") && shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        await(a -> screen().contains("西新宿二丁目店") && screen().contains("（06:00最終更新）"));
    }

    /** Whether the page's cell at that position shows the view of that id. */
    private static boolean shown(Activity activity, Class<? extends Fragment> page, int position, int id) {
        RecyclerView rv = list(activity, page);
        return rv != null && rv.findViewHolderForAdapterPosition(position) != null && cell(rv, position).findViewById(id).isShown();
    }

    /** The product names of a laid-out list's cells. */
    private static String names(RecyclerView rv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.productTextView);
            if (name != null) out.append(name.getText()).append('\n');
        }
        return out.toString();
    }

    /** A member marks a product of the list as a favourite and finds it on the favourites page. */
    @Test
    public void addFavouriteProduct() {
        startAsMember();
        click(R.id.product_list);
        RecyclerView rv = list(await(a -> list(a, ProductListPageFragment.class) != null), ProductListPageFragment.class);
        // The seed member's favourites are the first and fifth new items; the second is not one yet. The favourites
        // page loads beside the list: a reload asked while that first load runs keeps its (older) answer.
        String name = ((TextView) cell(rv, 1).findViewById(R.id.productTextView)).getText().toString();
        assertFalse(names(list(await(a -> list(a, FavoriteListFragment.class) != null), FavoriteListFragment.class)).contains(name));
        cell(rv, 1).findViewById(R.id.favoriteOff).performClick();
        await(a -> {
            RecyclerView page = list(a, ProductListPageFragment.class);
            return page != null && page.findViewHolderForAdapterPosition(1) != null && cell(page, 1).findViewById(R.id.favoriteOn).isShown();
        });
        // Its detail, opened and closed at once: the favourites tab selected right after still loads its rows.
        Activity main = current();
        cell(list(main, ProductListPageFragment.class), 1).performClick();
        await(a -> shows(a, "ProductDetailFragment")).finish();
        await(a -> a == main);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        await(a -> names(list(a, FavoriteListFragment.class)).contains(name));
    }

    /** A member at the favourites limit is refused one more from the list, and a favourite released on the favourites page turns its star off there and on the list. */
    @Test
    public void favouriteLimitAndRemoval() {
        startAsMember();
        // Hanako holds 2 of the limit of 10 (property favorite.max_num): the app's own call adds 7 products that the new-item list lacks, the list's star the tenth.
        String token = ((SEJApplication) RuntimeEnvironment.getApplication()).getLoginToken();
        int[] done = {0};
        ApiResponseListener count = new ApiResponseListener() {
            public void onResponseSuccess(int requestId, int statusCode, ResponseModel responseModel) { done[0]++; }
            public void onResponseError(int requestId, int statusCode, CommonInfo commonInfo, MbaasException error) { }
            public void onMaintenance(int callId) { }
            public void onNetworkError(int callId) { }
        };
        for (String code : "100002 100003 100004 100005 100007 100008 100009".split(" ")) FavoriteRegisterKaijoCall.newInstance(current(), 0, token, code, "", "0", count);
        await(a -> done[0] == 7);
        click(R.id.product_list);
        RecyclerView rv = list(await(a -> shown(a, ProductListPageFragment.class, 1, R.id.favoriteOff)), ProductListPageFragment.class);
        String name = ((TextView) cell(rv, 1).findViewById(R.id.productTextView)).getText().toString();
        await(a -> list(a, FavoriteListFragment.class) != null);
        cell(list(current(), ProductListPageFragment.class), 1).findViewById(R.id.favoriteOff).performClick();
        await(a -> shown(a, ProductListPageFragment.class, 1, R.id.favoriteOn));
        // A tap while the tenth's registration is still being handled is dropped (favoriteInProgress): tap again once the star is enabled.
        await(a -> {
            if (shows(a, "FavoriteLimitDialog")) return true;
            View star = cell(list(a, ProductListPageFragment.class), 2).findViewById(R.id.favoriteOff);
            if (star.isEnabled()) star.performClick();
            return false;
        });
        assertTrue(shown(current(), ProductListPageFragment.class, 2, R.id.favoriteOff));
        ((TabLayout) current().findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView page = list(await(a -> names(list(a, FavoriteListFragment.class)).startsWith(name)), FavoriteListFragment.class);
        cell(page, 0).findViewById(R.id.favoriteOn).performClick();
        await(a -> shown(a, FavoriteListFragment.class, 0, R.id.favoriteOff));
        ((TabLayout) current().findViewById(R.id.tabLayout)).getTabAt(0).select();
        await(a -> shown(a, ProductListPageFragment.class, 1, R.id.favoriteOff));
    }
}
