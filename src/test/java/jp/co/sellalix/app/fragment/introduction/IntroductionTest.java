package jp.co.sellalix.app.fragment.introduction;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.startAsMember;

import jp.co.sellalix.app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.R;

/**
 * Friend introduction campaigns.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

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


    /** J25: a member opens the friend introduction from the menu and sees the running campaigns. */
    @Test
    public void campaignsFromTheMenu() {
        home();
        click(R.id.introduction);
        await(a -> shows(a, "IntroductionListFragment") && screen().contains("2025/01/01 ~ 2030/12/31"));
        System.out.println(screen());
    }
}
