package jp.co.sellalix.app.fragment.mypage;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.startAsMember;

import android.content.Intent;
import android.net.Uri;

import jp.co.sellalix.app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.activity.SchemeActivity;

/**
 * MyPage, the member's dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    /** The seed member's home; the achievement popup that it opens on the first start is closed as a user would. */
    private static void home() {
        startAsMember();
        long end = System.currentTimeMillis() + 10_000;
        runUntil(a -> shows(a, "GokoichiAchieveFragment") || System.currentTimeMillis() > end);
        if (shows(current(), "GokoichiAchieveFragment")) {
            click(android.R.id.closeButton);
            await(AppStart::isMain);
        }
    }


    /** J24: a member opens MyPage by its link and sees the account's rank, badges and lottery chances. */
    @Test
    public void dashboardShowsFavourites() {
        home();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sellalixapp://mypage"))).setup();
        await(a -> shows(a, "MyPageFragment") && jp.co.sellalix.app.AppStart.screen().contains("シルバー会員様")
                && jp.co.sellalix.app.AppStart.screen().contains("おにぎりマスター") && jp.co.sellalix.app.AppStart.screen().contains("おにぎり5個でチャンス"));
        System.out.println(jp.co.sellalix.app.AppStart.screen());
    }
}
