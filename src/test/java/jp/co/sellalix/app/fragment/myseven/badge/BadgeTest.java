package jp.co.sellalix.app.fragment.myseven.badge;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.PointHistoryFragment;
import jp.co.sellalix.app.fragment.mypage.MyPageFragment;

/**
 * The member's badges, from the menu's badge row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BadgeTest {

    /** The badge row lists the badges from the server, a first login's achieved badge in its popup; a badge opens its detail with its event timeline. */
    @Test
    public void badgeListAndDetail() throws Exception {
        BadgeListFragment list = openListPastThePopup();
        String shown = texts(list.getView());
        assertTrue(shown, shown.contains("スイーツ好き"));
        RecyclerView rows = list.getView().findViewById(R.id.badgeRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("おにぎりマスター")) rows.getChildAt(i).performClick();
        }
        BadgeDetailFragment detail = await(BadgeDetailFragment.class);
        runUntil(a -> texts(detail.getView()).contains("ゲージが1つたまりました"));
        shown = texts(detail.getView());
        assertTrue(shown, shown.contains("おにぎりを買うとゲージがたまります"));
        assertTrue(shown, shown.contains("ゲージが1つたまりました"));
    }

    /** Back from a badge's detail the list reloads; a badge tapped after the next frame, before the reply, is none of the cleared ones. */
    @Test
    public void tapWhileTheListReloads() throws Exception {
        BadgeListFragment list = openListPastThePopup();
        RecyclerView rows = list.getView().findViewById(R.id.badgeRecyclerView);
        list.onResume();
        // the next frame, before the reply: the rows are measured and laid out again
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        for (int i = 1; i < rows.getChildCount(); i++) rows.getChildAt(i).performClick();
        runUntil(a -> texts(list.getView()).contains("おにぎりマスター"));
        assertTrue(texts(rows), texts(rows).contains("スイーツ好き"));
    }

    /** The achieved badge's popup shows while its image loads again (gone from memory meanwhile), and is closed and destroyed before the image arrives; the list stays on show. */
    @Test
    public void popupClosedBeforeItsImage() throws Exception {
        ApiTestSupport.admin("reset");
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.new_badge).performClick();
        runUntil(a -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && BadgeAchieveFragment.class.equals(next.getSerializableExtra("fragmentClass"));
        });
        for (int i = 1; i <= 4; i++) ImageLoader.cancelUrl("http://127.0.0.1:18080/appcenter/img/badge/B000" + i + ".png");
        BadgeAchieveFragment popup = await(BadgeAchieveFragment.class);
        Activity modal = popup.requireActivity();
        View badge = popup.getView().findViewById(R.id.badgeView);
        assertTrue("the image is still on its way", ReflectionHelpers.getField(badge, "badgeBitmap") == null);
        Screens.click(popup, android.R.id.closeButton);
        // the system destroys the finished popup
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(modal);
        system.callActivityOnStop(modal);
        system.callActivityOnDestroy(modal);
        runUntil(a -> ReflectionHelpers.getField(badge, "badgeBitmap") != null);
        assertTrue(ReflectionHelpers.getField(badge, "badgeBitmap") != null);
        BadgeListFragment list = await(BadgeListFragment.class);
        assertTrue(texts(list.getView()), texts(list.getView()).contains("おにぎりマスター"));
    }

    /** MyPage's rank history opens the point history, the whole event timeline of the member's rank badge. */
    @Test
    public void pointHistory() {
        AppStart.startAsMember();
        Screens.link("sellalixapp://mypage");
        MyPageFragment page = await(MyPageFragment.class);
        runUntil(a -> texts(page.getView()).contains("シルバー会員様"));
        page.getView().findViewById(R.id.archiveTitle).performClick();
        runUntil(a -> texts(page.getView()).contains("ゲージが1つたまりました"));
        page.getView().findViewById(R.id.archiveButton).performClick();
        PointHistoryFragment history = await(PointHistoryFragment.class);
        RecyclerView rows = history.getView().findViewById(R.id.pointHistoryList);
        runUntil(a -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        assertEquals(texts(rows), 7, rows.getAdapter().getItemCount());
        assertTrue(texts(rows), texts(rows).contains("ゲージが1つたまりました"));
    }

    /** hanako's badge list from the home's badge row; on her first login her ranked badges count as achieved, and the first one's popup is closed. */
    private static BadgeListFragment openListPastThePopup() throws Exception {
        ApiTestSupport.admin("reset");
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.new_badge).performClick();
        BadgeListFragment list = await(BadgeListFragment.class);
        runUntil(a -> texts(list.getView()).contains("おにぎりマスター"));
        Screens.click(await(BadgeAchieveFragment.class), android.R.id.closeButton);
        return list;
    }
}
