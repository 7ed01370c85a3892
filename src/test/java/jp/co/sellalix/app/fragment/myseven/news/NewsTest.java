package jp.co.sellalix.app.fragment.myseven.news;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.fragment.myseven.GuestFragment;

/**
 * The news list opened from the toolbar's news icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class NewsTest {

    /** The news icon, which carries the unread count, opens the news list with the member's news from the server. */
    @Test
    public void newsIconOpensTheNews() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        assertTrue(texts(main.findViewById(R.id.rightButton)).contains("5"));
        main.findViewById(R.id.rightButton).performClick();
        NewsListFragment news = await(NewsListFragment.class);
        runUntil(a -> texts(news.getView()).contains("メンテナンスのお知らせ"));
        String shown = texts(news.getView());
        assertTrue(shown, shown.contains("メンテナンスのお知らせ"));
        assertTrue(shown, shown.contains("会員限定キャンペーン開催中"));
    }

    /** A guest's reads count against the guest's own unread number, which the guest home fetches again for the news icon. */
    @Test
    public void guestReadsTheNews() {
        MainActivity main = (MainActivity) AppStart.startAsGuest();
        assertTrue(texts(main.findViewById(R.id.rightButton)).contains("3"));
        main.findViewById(R.id.rightButton).performClick();
        NewsListFragment news = await(NewsListFragment.class);
        runUntil(a -> texts(news.getView()).contains("メンテナンスのお知らせ"));
        AppStart.current().onBackPressed();
        GuestFragment home = await(GuestFragment.class);
        AppPrefs.setNewsUnread(main, -1);
        home.onResume();
        runUntil(a -> AppPrefs.getNewsUnread(a) >= 0);
        assertEquals(AppStart.screen(), 0, AppPrefs.getNewsUnread(main));
    }
}
