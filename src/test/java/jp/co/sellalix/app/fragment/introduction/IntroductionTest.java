package jp.co.sellalix.app.fragment.introduction;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.ProductTest;

/**
 * Friend introduction campaigns.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    /** J25: a member opens the friend introduction from the menu, picks the campaign that ends first and sees its text and the member's own code. */
    @Test
    public void campaignAndOwnCode() {
        ProductTest.memberHome();
        click(R.id.introduction);
        await(a -> shows(a, "IntroductionListFragment") && screen().contains("2025/01/01 ~ 2030/05/31"));
        RecyclerView campaigns = current().findViewById(R.id.campaignRecyclerView);
        campaigns.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        campaigns.layout(0, 0, 320, 1000);
        campaigns.getChildAt(0).findViewById(R.id.introduceButton).performClick();
        await(a -> shows(a, "IntroductionDetailFragment") && screen().contains("紹介した方とされた方の両方にプレゼント"));
        String code = ((TextView) current().findViewById(R.id.code)).getText().toString();
        assertTrue(code, code.matches("[0-9A-Z]{8}"));
    }
}
