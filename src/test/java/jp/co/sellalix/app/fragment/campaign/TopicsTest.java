package jp.co.sellalix.app.fragment.campaign;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.fragment.ProductListPageFragment;

/**
 * The topics screen, from the menu's topics row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TopicsTest {

    /** J19: the topics row shows the server's recommendations on the pickup tab, and its campaigns, the member-only one too, on the campaign tab. */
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
    }

    /** J19: a new-products link opens the product tab's new items on the genre that the link names. */
    @Test
    public void newItemLinkOpensItsGenre() {
        AppStart.startAsMember();
        Screens.link("sellalixapp://newitem/030000");
        AppStart.runUntil(a -> shownPage(a).contains("どら焼き"));
        assertTrue(shownPage(AppStart.current()), shownPage(AppStart.current()).contains("どら焼き"));
    }

    /** The texts of the product list's resumed genre page. */
    private static String shownPage(android.app.Activity activity) {
        for (Fragment f : AppStart.fragments(activity)) {
            if (f instanceof ProductListPageFragment && f.isResumed() && f.getView() != null) return texts(f.getView());
        }
        return "";
    }
}
