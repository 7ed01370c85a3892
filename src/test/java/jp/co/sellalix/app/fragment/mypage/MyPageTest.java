package jp.co.sellalix.app.fragment.mypage;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.shows;

import android.content.Intent;
import android.net.Uri;


import jp.co.sellalix.app.fragment.ProductTest;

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

    /** J24: a member opens MyPage by its link and sees the account's rank, badges and lottery chances. */
    @Test
    public void dashboard() {
        ProductTest.memberHome();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sellalixapp://mypage"))).setup();
        await(a -> shows(a, "MyPageFragment") && screen().contains("シルバー会員様")
                && screen().contains("おにぎりマスター") && screen().contains("おにぎり5個でチャンス"));
    }
}
