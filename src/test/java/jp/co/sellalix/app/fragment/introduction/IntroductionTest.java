package jp.co.sellalix.app.fragment.introduction;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;

import jp.co.sellalix.app.fragment.ProductTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.R;

/**
 * Friend introduction campaigns.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    /** J25: a member opens the friend introduction from the menu and sees the running campaigns. */
    @Test
    public void campaignsFromTheMenu() {
        ProductTest.memberHome();
        click(R.id.introduction);
        await(a -> shows(a, "IntroductionListFragment") && screen().contains("2025/01/01 ~ 2030/12/31"));
    }
}
