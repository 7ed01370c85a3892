package jp.co.sellalix.app.fragment;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiResponseListener;
import app.favorite.RegistFavoriteShopTask;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.ShadowMapView;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;

import sinm.oc.mz.exception.MbaasException;

import stubs.server.LocalServer;

/**
 * Stores: the native store list opened from MyPage, its service filter and keyword search, and a favourite removed on MyPage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class StoreSearchTest {

    /** The favourites go back to the seed for the next test. */
    @After
    public void resetServer() throws IOException {
        new URL(LocalServer.HOST + "/__admin/reset").openStream().close();
    }

    /** From MyPage the member opens the store list around her prefecture, opens a listed store and adds it to her favourites. */
    @Test
    public void addFromStoreList() {
        StoreListFragment list = openStoreList();
        row(list.getView(), "西新宿二丁目").performClick();
        StoreDetailFragment detail = Screens.await(StoreDetailFragment.class);
        await(a -> detail.favoriteState == 1 && screen().contains("駐車場"));
        click(R.id.btn_my_shop);
        await(a -> detail.favoriteState == 3);
    }

    /** The member filters the store list by a service; only the six stores with an ATM stay listed. */
    @Test
    public void filterByService() {
        StoreListFragment list = openStoreList();
        RecyclerView stores = (RecyclerView) Screens.view(list, R.id.storeRecyclerView);
        await(a -> stores.getAdapter().getItemCount() == 10);
        click(R.id.search_button);
        ServiceSelectFragment select = Screens.await(ServiceSelectFragment.class);
        await(a -> Screens.texts(select.getView()).contains("ATM"));
        row(select.getView(), "ATM").findViewById(R.id.checkBox).performClick();
        Screens.click(select, R.id.ok_button);
        await(a -> Screens.find(ServiceSelectFragment.class) == null && screen().contains("絞り込み(1)")
                && stores.getAdapter().getItemCount() == 6 && !screen().contains("駅前中央"));
    }

    /** The member searches stores by a word of a store's name, which no address holds, picks it from the store tab, and the list moves to it. */
    @Test
    public void searchByKeyword() {
        SearchResultFragment result = search(openStoreList(), "みなと");
        await(a -> screen().contains("住所（0件）") && screen().contains("店舗（1件）"));
        row(result.getView(), "みなとみらい").performClick();
        await(a -> Screens.find(SearchResultFragment.class) == null && screen().contains("みなとみらい"));
    }

    /** A search word with symbols is refused with the rule for search words; closing the message closes the search. */
    @Test
    public void searchWithSymbols() {
        StoreListFragment list = openStoreList();
        search(list, "<店>");
        await(a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("検索ワードは、英数字"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(a -> Screens.find(SearchResultFragment.class) == null);
        await(a -> Screens.find(StoreListFragment.class) == list);
    }

    /** On MyPage the member removes her favourite store; the store area then offers to add one. */
    @Test
    public void removeOnMyPage() {
        startAsMember();
        Screens.link("sellalixapp://mypage");
        await(a -> shows(a, "MyPageFragment") && screen().contains("駅前中央店"));
        click(R.id.deleteButton);
        await(a -> shows(a, "ErrorDialogFragment"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(a -> !screen().contains("駅前中央店") && current().findViewById(R.id.addFavoriteShopBtn2).isShown());
    }

    /** Once the member holds the ten favourite stores the limit allows, MyPage swaps its add button for the limit notice. */
    @Test
    public void tenFavouritesReachTheLimit() {
        startAsMember();
        String token = ((SEJApplication) current().getApplication()).getLoginToken();
        int[] added = {0};
        ApiResponseListener count = new ApiResponseListener() {
            public void onResponseSuccess(int id, int status, ResponseModel response) { added[0]++; }
            public void onResponseError(int id, int status, CommonInfo info, MbaasException error) { }
            public void onMaintenance(int id) { }
            public void onNetworkError(int id) { }
        };
        for (int i = 2; i <= 10; i++) {
            RegistFavoriteShopTask.create(current(), 0, token, String.valueOf(100000 + i), "", "0", count);
            int n = i - 1;
            await(a -> added[0] == n);
        }
        Screens.link("sellalixapp://mypage");
        await(a -> shows(a, "MyPageFragment") && screen().contains("駅前中央店"));
        await(a -> a.findViewById(R.id.addFavoriteShopBtnMax).isShown() && !a.findViewById(R.id.addFavoriteShopBtn1).isShown());
    }

    /** Opens the store list from MyPage's add button, the location refused. */
    private static StoreListFragment openStoreList() {
        startAsMember();
        Screens.link("sellalixapp://mypage");
        await(a -> shows(a, "MyPageFragment") && screen().contains("駅前中央店"));
        click(R.id.addFavoriteShopBtn1);
        StoreListFragment list = Screens.await(StoreListFragment.class);
        await(a -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        await(a -> screen().contains("西新宿二丁目"));
        return list;
    }

    /** Sends word from the store list's search box; returns the search screen. */
    private static SearchResultFragment search(StoreListFragment list, String word) {
        TextView search = (TextView) Screens.view(list, R.id.search_text);
        search.setText(word);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return Screens.await(SearchResultFragment.class);
    }

    /** The row of a list under view that shows text. */
    private static View row(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i), found = row(child, text);
                if (found != null) return view instanceof RecyclerView ? child : found;
            }
        }
        return null;
    }
}
