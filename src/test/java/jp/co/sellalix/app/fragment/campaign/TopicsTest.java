package jp.co.sellalix.app.fragment.campaign;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;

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
}
