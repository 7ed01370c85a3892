package jp.co.sellalix.app.fragment.mypage;

import static jp.co.sellalix.app.AppStart.startAsMember;
import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.api.favorite.FavoriteShopUpdateLoader;
import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.ShadowMapView;
import jp.co.sellalix.app.activity.SchemeActivity;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.ProductDetailFragment;
import jp.co.sellalix.app.fragment.StoreDetailFragment;
import jp.co.sellalix.app.fragment.introduction.IntroductionListFragment;
import jp.co.sellalix.app.fragment.linelink.LineIdLinkFragment;
import jp.co.sellalix.app.fragment.memberinfo.MemberInfoFragment;
import jp.co.sellalix.app.model.api.response.shop.UpdateShop;
import jp.co.sellalix.app.fragment.menu.lordania.MySevenDisplaySettingFragment;
import jp.co.sellalix.app.fragment.nanaco.number.NanacoNumberConfirmFragment;
import jp.co.sellalix.app.fragment.paypay.PayPayDisplaySettingFragment;
import jp.co.sellalix.app.fragment.settings.AppSettingsFragment;

/**
 * MyPage, the member's dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    /** A member opens MyPage by its link and sees the account's rank, badges and lottery chances. */
    @Test
    public void dashboard() {
        startAsMember();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sellalixapp://mypage"))).setup();
        await(a -> shows(a, "MyPageFragment") && screen().contains("シルバー会員様")
                && screen().contains("おにぎりマスター") && screen().contains("おにぎり5個でチャンス"));
        // the rank history starts closed: its see-all row shows only once the history is opened
        assertFalse(screen(), screen().contains("獲得履歴"));
    }

    /** Each row of MyPage's settings hub and banners opens its screen; the app settings open the balance display setting. */
    @Test
    public void settingsHubRowsOpenTheirScreens() {
        startAsMember();
        AppStart.click(R.id.mypageTab);
        MyPageFragment myPage = Screens.await(MyPageFragment.class);
        int[] rows = {R.id.memberButton, R.id.settingsButton, R.id.paymentButton, R.id.LineLinkImage, R.id.friendImage};
        Class<?>[] screens = {MemberInfoFragment.class, AppSettingsFragment.class, PayPayDisplaySettingFragment.class,
                LineIdLinkFragment.class, IntroductionListFragment.class};
        for (int i = 0; i < rows.length; i++) {
            Screens.click(myPage, rows[i]);
            Fragment shown = Screens.await(screens[i].asSubclass(Fragment.class));
            if (shown instanceof AppSettingsFragment) {
                Screens.click(shown, R.id.displaySettingButton);
                Screens.await(MySevenDisplaySettingFragment.class).getActivity().finish();
            }
            shown.getActivity().finish();
            AppStart.runUntil(AppStart::isMain);
        }
    }

    /** MyPage lists the member's favourite products, and the campaigns and recommendations, from the server. */
    @Test
    public void favouritesCampaignsAndRecommendations() {
        startAsMember();
        AppStart.click(R.id.mypageTab);
        MyPageFragment myPage = Screens.await(MyPageFragment.class);
        AppStart.runUntil(a -> count(myPage, R.id.favoriteItemRecyclerView) == 2 && count(myPage, R.id.otokuRecyclerView) > 0
                && count(myPage, R.id.ossmeRecyclerView) > 0);
        assertEquals(2, count(myPage, R.id.favoriteItemRecyclerView));
        assertTrue(count(myPage, R.id.otokuRecyclerView) > 0 && count(myPage, R.id.ossmeRecyclerView) > 0);
    }

    /** A member with no lottery, below the top rank, sees his rank but neither the lottery rows nor the top rank's. */
    @Test
    public void noLotteryNorTopRankRows() {
        AppStart.logIn("taro@example.com", "Taro#2026");
        // His first login confirms his mobile nanaco's number.
        NanacoNumberConfirmFragment confirm = Screens.await(NanacoNumberConfirmFragment.class);
        AppStart.runUntil(a -> Screens.texts(confirm.getView()).contains("9990 0000 0000 0029"));
        Screens.click(confirm, R.id.confirmButton);
        await(a -> AppStart.isMain(a) && shows(a, "MySevenFragment"));
        AppStart.click(R.id.mypageTab);
        MyPageFragment myPage = Screens.await(MyPageFragment.class);
        AppStart.runUntil(a -> Screens.texts(myPage.getView()).contains("サンプルマートアプリ特典"));
        String shown = Screens.texts(myPage.getView());
        assertTrue(shown, shown.contains("サンプルマートアプリ特典"));
        assertFalse(shown, shown.contains("抽選一覧") || shown.contains("抽選に参加できます") || shown.contains("最高ランク特典"));
    }

    /** A member's finger on her favourite product's name, then on her favourite store's name, opens that product's detail, then that store's. */
    @Test
    @Config(shadows = ShadowMapView.class)
    public void favouriteCardsOpenTheirDetails() {
        startAsMember();
        AppStart.click(R.id.mypageTab);
        MyPageFragment myPage = Screens.await(MyPageFragment.class);
        AppStart.runUntil(a -> count(myPage, R.id.favoriteItemRecyclerView) == 2 && count(myPage, R.id.favoriteShopRecyclerView) == 1);
        touch(myPage, R.id.favoriteItemRecyclerView, R.id.productTextView);
        AppStart.runUntil(a -> shows(a, "ProductDetailFragment") && screen().contains("なめらかプリン"));
        assertTrue(screen(), screen().contains("なめらかプリン"));
        Screens.find(ProductDetailFragment.class).getActivity().finish();
        AppStart.runUntil(AppStart::isMain);
        touch(myPage, R.id.favoriteShopRecyclerView, R.id.shopName1);
        Screens.await(StoreDetailFragment.class);
    }

    /** A closed favourite shop that the server no longer holds (its release answers a warning) is dropped from the queue, and the favourite shops are drawn. */
    @Test
    public void refusedShopReleaseStillDrawsTheShops() {
        startAsMember();
        AppStart.click(R.id.mypageTab);
        MyPageFragment myPage = Screens.await(MyPageFragment.class);
        AppStart.runUntil(a -> count(myPage, R.id.favoriteShopRecyclerView) == 1);
        View shops = myPage.getView().findViewById(R.id.favoriteShopRecyclerView);
        shops.setVisibility(View.GONE);
        UpdateShop closed = new UpdateShop();
        closed.setTnpoId("100099");
        closed.setTnpoNm("閉店");
        myPage.shopsToRegister = new ArrayList<>(List.of(closed));
        String token = ((SEJApplication) RuntimeEnvironment.getApplication()).getLoginToken();
        FavoriteShopUpdateLoader.create(myPage.getContext(), 109, token, "100099", "閉店", "1", myPage);
        AppStart.runUntil(a -> shops.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shops.getVisibility());
        assertTrue(myPage.shopsToRegister.isEmpty());
    }

    /** A finger down and up on the middle of that view of the list's first row, the row laid out anew as on a screen (the host's own pass leaves the card at no height). */
    private static void touch(MyPageFragment myPage, int list, int id) {
        RecyclerView rv = myPage.getView().findViewById(list);
        View target = rv.getChildAt(0).findViewById(id);
        target.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        for (View v = target; v != rv; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The number of rows in one of MyPage's lists. */
    private static int count(MyPageFragment myPage, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) myPage.getView().findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
