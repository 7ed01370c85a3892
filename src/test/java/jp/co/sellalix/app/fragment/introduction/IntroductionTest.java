package jp.co.sellalix.app.fragment.introduction;

import static jp.co.sellalix.app.AppStart.startAsGuest;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.isMain;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.introduction.IntroductionCampaignDetailTask;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.model.api.response.introduction.GetIntroductionCampaignDetailResponse;
import jp.co.sellalix.app.model.api.response.introduction.IntroductionCampaignInfo;
import sinm.oc.mz.MbaasMember;

/**
 * Friend introduction campaigns.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    /** A member opens the friend introduction from the menu, picks the campaign that ends first and sees its text and the member's own code. */
    @Test
    public void campaignAndOwnCode() {
        startAsMember();
        click(R.id.introduction);
        await(a -> shows(a, "IntroductionListFragment") && screen().contains("2025/01/01 ~ 2030/05/31"));
        RecyclerView campaigns = current().findViewById(R.id.campaignRecyclerView);
        campaigns.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        campaigns.layout(0, 0, 320, 1000);
        campaigns.getChildAt(0).findViewById(R.id.introduceButton).performClick();
        await(a -> shows(a, "IntroductionDetailFragment") && screen().contains("紹介した方とされた方の両方にプレゼント"));
        String code = ((TextView) current().findViewById(R.id.code)).getText().toString();
        // The form that the input screen takes (IntroductionInputFragment.submitCode).
        assertTrue(code, code.matches("[0-9a-zA-Z]{12}"));
    }

    /** Hanako enters taro's code on the input screen and the server records it (he can present one fewer); a code it doesn't know is refused. */
    @Test
    public void enterAnotherMembersCode() throws Exception {
        startAsMember();
        Context context = current().getApplicationContext();
        String taro = MbaasMember.loginAppMember("taro@example.com", "Taro#2026").getOmniToken();
        String code = taroCode(context, taro).getCode();
        click(R.id.introduction);
        IntroductionListFragment list = Screens.await(IntroductionListFragment.class);
        Screens.click(list, R.id.goInput);
        IntroductionInputFragment input = Screens.await(IntroductionInputFragment.class);
        Screens.type(input, R.id.code, "ABCDEF123456");
        Screens.click(input, R.id.registerButton);
        await(a -> Screens.texts(input.getView()).contains(context.getString(R.string.introduced_code_invalid)));
        Screens.type(input, R.id.code, code);
        Screens.click(input, R.id.registerButton);
        await(a -> input.getView().findViewById(R.id.completedLayout).isShown());
        assertEquals("4", taroCode(context, taro).getLimit());
    }

    /** A guest's introduction link leaves him on the main screen, as the introduction is for members. */
    @Test
    public void guestIntroductionLink() {
        SEJApplication app = ((BaseActivity) startAsGuest()).getSEJApplication();
        Screens.link("sellalixapp://mgm");
        runUntil(a -> isMain(a) && app.getPendingDeepLinkAction() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(screen(), isMain(current()));
    }

    /** Taro's code and how many he can still present (5 to begin with) in the campaign I0001, from the server. */
    private static IntroductionCampaignInfo taroCode(Context context, String token) {
        ApiTestSupport.Result r = new ApiTestSupport.Result();
        IntroductionCampaignDetailTask.create(context, 300, token, "I0001", r);
        await(a -> r.callback != null);
        return r.<GetIntroductionCampaignDetailResponse>model().getServiceInfo().getInfo();
    }
}
