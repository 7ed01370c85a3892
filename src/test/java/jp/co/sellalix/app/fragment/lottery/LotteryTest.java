package jp.co.sellalix.app.fragment.lottery;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.api.AppCenterApiRequest;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.common.ImageLoader;
import stubs.server.LocalServer;

/**
 * Lottery campaigns, from the menu's lottery row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LotteryTest {

    /** The tests change what the member holds, so each starts from the seed data. */
    @Before
    public void freshServer() throws IOException {
        ApiTestSupport.admin("reset");
    }

    /** The lottery row lists the member's entries and the running campaigns; the entries' "see all" opens the target list; a campaign opens its prizes and timeline. */
    @Test
    public void lotteryListAndCampaignDetail() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.lot_campaign).performClick();
        LotCampaignListFragment list = await(LotCampaignListFragment.class);
        runUntil(a -> texts(list.getView()).contains("お弁当で当たる"));
        String shown = texts(list.getView());
        assertTrue(shown, shown.contains("おにぎり5個でチャンス"));
        assertTrue(shown, shown.contains("スイーツ3個で抽選"));
        assertTrue(shown, shown.contains("お弁当で当たる"));
        assertFalse(Screens.view(list, R.id.switchView).isShown());
        // the target campaigns' "see all" row has a size to tap and opens their list
        View all = list.getView().findViewById(R.id.lotTargetAllShowButton);
        assertTrue(all.getHeight() > 0);
        all.performClick();
        LotTargetCampaignListFragment targets = await(LotTargetCampaignListFragment.class);
        runUntil(a -> texts(targets.getView()).contains("スイーツ3個で抽選"));
        assertTrue(texts(targets.getView()), texts(targets.getView()).contains("スイーツ3個で抽選"));
        AppStart.current().onBackPressed();
        runUntil(a -> Screens.find(LotTargetCampaignListFragment.class) == null && list.isNavigationEnabled());
        ViewGroup rows = list.getView().findViewById(R.id.lotCampaignRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("おにぎり5個でチャンス")) rows.getChildAt(i).performClick();
        }
        LotCampaignDetailFragment detail = await(LotCampaignDetailFragment.class);
        runUntil(a -> texts(detail.getView()).contains("ゲージが1つたまりました"));
        shown = texts(detail.getView());
        assertTrue(shown, shown.contains("商品券1000円分"));
        assertTrue(shown, shown.contains("ゲージが1つたまりました"));
        // Hanako's gauge is at 3 of 5: 2 to go.
        assertEquals("2", ((TextView) detail.getView().findViewById(R.id.remainNumText)).getText().toString());
    }

    /** Hanako's list scrolled to the end twice still lists each campaign once (the app pages until it holds the server's count). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listScrolledToTheEndListsEachCampaignOnce() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.lot_campaign).performClick();
        LotCampaignListFragment list = await(LotCampaignListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.lotCampaignRecyclerView);
        // To the end, as often as it takes for the list to be there; then once more.
        runUntil(a -> {
            rows.scrollBy(0, 100_000);
            return texts(list.getView()).contains("動画を見てチャンス");
        });
        settle();
        int items = rows.getAdapter().getItemCount();
        rows.scrollBy(0, 100_000);
        settle();
        assertEquals(items, rows.getAdapter().getItemCount());
    }

    /** Runs the app for 2 s, long enough for a page it asked for to come. */
    private static void settle() {
        long until = System.currentTimeMillis() + 2_000;
        runUntil(a -> System.currentTimeMillis() > until);
    }

    /** A link opens a reward campaign's detail, where the member watches the rewarded video (the ad stand-in) and the server gives the entry. */
    @Test
    public void rewardedVideoEarnsAnEntry() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        Screens.link(main.getString(R.string.url_scheme) + "://" + main.getString(R.string.url_scheme_host_lotcampaign_detail) + "?lottery_campaign_id=L0005");
        LotCampaignDetailFragment detail = await(LotCampaignDetailFragment.class);
        Button reward = detail.getView().findViewById(R.id.rewardButton);
        runUntil(a -> reward.getText().toString().equals(main.getString(R.string.lotcampaign_detail_reward_watch)));
        assertEquals(main.getString(R.string.lotcampaign_detail_reward_watch), reward.getText().toString());
        // Its gauge is the one entry the video gives: 1 to go.
        runUntil(a -> detail.getView().findViewById(R.id.remainNumText) != null);
        assertEquals("1", ((TextView) detail.getView().findViewById(R.id.remainNumText)).getText().toString());
        reward.performClick();
        // The server answers the reward with the entry page, which the button now opens.
        runUntil(a -> reward.getText().toString().equals(main.getString(R.string.lotcampaign_detail_reward_join)));
        assertEquals(main.getString(R.string.lotcampaign_detail_reward_join), reward.getText().toString());
    }

    /** The video watched while the device is offline: the reward can't be fetched, and the screen says so. */
    @Test
    public void rewardedVideoOfflineShowsTheError() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        Screens.link(main.getString(R.string.url_scheme) + "://" + main.getString(R.string.url_scheme_host_lotcampaign_detail) + "?lottery_campaign_id=L0005");
        LotCampaignDetailFragment detail = await(LotCampaignDetailFragment.class);
        Button reward = detail.getView().findViewById(R.id.rewardButton);
        runUntil(a -> reward.getText().toString().equals(main.getString(R.string.lotcampaign_detail_reward_watch)));
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        reward.performClick();
        runUntil(a -> Screens.find(ErrorDialogFragment.class) != null);
        assertNotNull(AppStart.screen(), Screens.find(ErrorDialogFragment.class));
    }

    /** An entry of the lottery row opens its entry page, which gets a fresh token from the app; applied there, the entry leaves the list. */
    @Test
    public void applyOnTheEntryPage() throws Exception {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.lot_campaign).performClick();
        LotCampaignListFragment list = await(LotCampaignListFragment.class);
        runUntil(a -> texts(list.getView()).contains("お弁当で当たる"));
        ViewGroup rows = list.getView().findViewById(R.id.lotCampaignRecyclerView);
        View entry = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View join = rows.getChildAt(i).findViewById(R.id.campaignJoinButtonArea);
            if (join != null && join.isShown()) entry = rows.getChildAt(i);
        }
        assertTrue(texts(rows), texts(entry).contains("スイーツ3個で抽選"));
        entry.performClick();
        WebView web = await(LotteryWebFragment.class).getView().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(LocalServer.HOST + "/appcenter/web/lottery/entry.html", page);
        // The page's script asks the app for a fresh token (appJsInterface.reToken), which the app hands back through
        // api.re_token_callback; the page's form then goes with it and the campaign's cookie that the app set
        // (Robolectric's cookie store hands secure cookies to https URLs only; the loopback page is plain http).
        Object bridge = shadowOf(web).getJavascriptInterface("appJsInterface");
        Method reToken = bridge.getClass().getMethod("reToken", String.class);
        reToken.setAccessible(true);
        reToken.invoke(bridge, "apply");
        runUntil(a -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:api.re_token_callback('"));
        String token = shadowOf(web).getLastLoadedUrl().split("'")[1];
        String campaign = CookieManager.getInstance().getCookie(page.replace("http:", "https:")).replaceAll(".*(lottery_campaign_id=[^;]*).*", "$1");
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", campaign + "; token=" + token);
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("スイーツ3個で抽選に応募しました"));
        // Back from the page and the list, and the lottery row again.
        AppStart.current().onBackPressed();
        AppStart.current().onBackPressed();
        runUntil(AppStart::isMain);
        main.findViewById(R.id.lot_campaign).performClick();
        LotCampaignListFragment again = await(LotCampaignListFragment.class);
        runUntil(a -> texts(again.getView()).contains("お弁当で当たる"));
        ViewGroup left = again.getView().findViewById(R.id.lotCampaignRecyclerView);
        for (int i = 0; i < left.getChildCount(); i++) {
            View join = left.getChildAt(i).findViewById(R.id.campaignJoinButtonArea);
            assertFalse(texts(left), join != null && join.isShown());
        }
    }

    /** A campaign image whose URL names no file (the URL of a campaign without an id) shows the campaign placeholder, as a failed load does. */
    @Test
    public void imageWithoutAFileNameShowsThePlaceholder() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView image = new ImageView(context);
        ImageLoader.loadImageWithType(context, image, AppCenterApiRequest.getGokoichiImageUrl(context, null), true, ImageLoader.ImageType.LotCampaign);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.lotcampaign_no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
