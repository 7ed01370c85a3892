package jp.co.sellalix.app.fragment.campaign;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.MenuLinkTest;
import jp.co.sellalix.app.fragment.ProductListPageFragment;
import jp.co.sellalix.app.fragment.myseven.MySevenFragment;
import jp.co.sellalix.app.model.api.response.campaign.CampaignCntnsInfo;
import jp.co.sellalix.app.model.app.topic.CampaignInfo;

/**
 * The topics screen, from the menu's topics row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TopicsTest {

    /** The topics row shows the server's recommendations on the pickup tab, and its campaigns, the member-only one too, on the campaign tab. */
    @Test
    public void topicsRowShowsPickupAndCampaigns() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.openDrawer();
        main.findViewById(R.id.topics).performClick();
        TopicsTabFragment topics = await(TopicsTabFragment.class);
        PickupFragment pickup = await(PickupFragment.class);
        AppStart.runUntil(a -> texts(pickup.getView()).contains("今週のいちおし"));
        assertTrue(texts(pickup.getView()), texts(pickup.getView()).contains("今週のいちおし"));

        ((TabLayout) topics.getView().findViewById(R.id.homeTab)).getTabAt(1).select();
        CampaignFragment campaign = await(CampaignFragment.class);
        AppStart.runUntil(a -> texts(campaign.getView()).contains("おにぎり100円セール"));
        String shown = texts(campaign.getView());
        assertTrue(shown, shown.contains("おにぎり100円セール"));
        assertTrue(shown, shown.contains("会員限定ポイント2倍"));
        // back from the topics, the home that was under them shows again
        main.onBackPressed();
        MySevenFragment home = await(MySevenFragment.class);
        AppStart.runUntil(a -> home.isResumed() && home.getView().isShown());
        assertTrue(AppStart.screen(), home.getView().isShown());
    }

    /** A pickup, and then a campaign, tapped on its picture and title opens its article. */
    @Test
    public void pickupAndCampaignOpenTheirArticles() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.openDrawer();
        main.findViewById(R.id.topics).performClick();
        TopicsTabFragment topics = await(TopicsTabFragment.class);
        PickupFragment pickup = await(PickupFragment.class);
        AppStart.runUntil(a -> texts(pickup.getView()).contains("今週のいちおし"));
        tapCell(pickup.getView().findViewById(R.id.recyclerView), R.id.cellLayput, "今週のいちおし");
        AppStart.await(a -> String.valueOf(MenuLinkTest.loaded(a)).endsWith("/web/recommend/R0001.html"));
        AppStart.current().onBackPressed();
        ((TabLayout) topics.getView().findViewById(R.id.homeTab)).getTabAt(1).select();
        CampaignFragment campaign = await(CampaignFragment.class);
        AppStart.runUntil(a -> texts(campaign.getView()).contains("スイーツフェア"));
        tapCell(campaign.getView().findViewById(R.id.recyclerView), R.id.cellLayout, "スイーツフェア");
        AppStart.await(a -> String.valueOf(MenuLinkTest.loaded(a)).endsWith("/web/campaign/P0002.html"));
    }

    /** Of the campaigns the server sends, one that starts tomorrow is not listed yet; one that started is. */
    @Test
    public void campaignStartingTomorrowIsNotListed() {
        String tomorrow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86_400_000L));
        ArrayList<CampaignCntnsInfo> sent = new Gson().fromJson("[{\"campaign_id\":\"P0001\",\"snddat_str_tmp\":\"2026/01/01 00:00:00\"},"
                + "{\"campaign_id\":\"P0009\",\"snddat_str_tmp\":\"" + tomorrow + "\"}]", new TypeToken<ArrayList<CampaignCntnsInfo>>() { }.getType());
        List<CampaignInfo> listed = CampaignInfo.getCampaignInfoList(sent);
        assertEquals(1, listed.size());
        assertEquals("P0001", listed.get(0).getCampaignId());
    }

    /** Taps the tap area of the list's cell that shows text. */
    private static void tapCell(RecyclerView rows, int area, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View cell = rows.getChildAt(i).findViewById(area);
            if (cell != null && texts(cell).contains(text)) cell.performClick();
        }
    }

    /** A new-products link opens the product tab's new items on the genre that the link names. */
    @Test
    public void newItemLinkOpensItsGenre() {
        AppStart.startAsMember();
        Screens.link("sellalixapp://newitem/030000");
        AppStart.runUntil(a -> "030000".equals(shownGenre(a)));
        assertEquals(AppStart.screen(), "030000", shownGenre(AppStart.current()));
    }

    /** The menu's SNS section opens, and its Twitter row shows the chain's feed from the app property. */
    @Test
    public void snsSectionOpensTheFeed() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.openDrawer();
        main.findViewById(R.id.sectionSns).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.twitter).getVisibility());
        main.findViewById(R.id.twitter).performClick();
        AppStart.await(a -> String.valueOf(MenuLinkTest.loaded(a)).endsWith("/web/twitter.html"));
    }

    /** The genre of the product list's page on screen. */
    @SuppressWarnings("deprecation")
    private static String shownGenre(Activity activity) {
        for (Fragment f : AppStart.fragments(activity)) {
            if (f instanceof ProductListPageFragment && f.getUserVisibleHint()) return f.getArguments().getString("api_genre_code");
        }
        return null;
    }
}
