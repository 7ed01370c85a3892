package jp.co.sellalix.app.fragment.myseven;

import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.find;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.fragment.SnackbarFragment;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.model.api.response.coupon.GetHoldCouponListResponse;
import jp.co.sellalix.app.model.api.response.coupon.HoldCouponInfo;

/**
 * The member's home (tab 0) and the member barcode opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MySevenTest {

    /** The home shows the member's barcode, lottery campaigns and "for you" topics from the server. */
    @Test
    public void homeShowsTheMembersStatus() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        MySevenFragment home = await(MySevenFragment.class);
        runUntil(a -> texts(home.getView()).contains("会員限定のお知らせ"));
        String shown = texts(home.getView());
        assertTrue(shown, shown.contains("2900  0000  0001  1"));
        assertTrue(shown, shown.contains("スイーツ3個で抽選"));
        assertTrue(shown, shown.contains("新しいおにぎりが登場"));
        assertEquals("5", ((TextView) main.findViewById(R.id.rightButtonBadgeText)).getText().toString());
    }

    /** A held-coupon answer whose service info carries no coupon list (the member holds none) leaves the home on show, with its coupons and topics. */
    @Test
    public void couponAnswerWithoutAList() {
        AppStart.startAsMember();
        MySevenFragment home = await(MySevenFragment.class);
        runUntil(a -> texts(home.getView()).contains("会員限定のお知らせ"));
        GetHoldCouponListResponse noList = new GetHoldCouponListResponse();
        noList.setServiceInfo(new HoldCouponInfo());
        home.onResponseSuccess(302, 0, noList);
        runUntil(a -> texts(home.getView()).contains("新しいおにぎりが登場"));
        assertTrue(AppStart.screen(), texts(home.getView()).contains("新しいおにぎりが登場"));
    }

    /** The home's pager opens on the page the member last turned to, here the nanaco page, at the next start. */
    @Test
    public void pagerOpensOnTheLastPage() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        runUntil(a -> shownPage(main) != null);
        main.findViewById(R.id.right_page_button).performClick();
        AppStart.launch();
        runUntil(a -> AppStart.isMain(a) && a != main && shownPage(a) != null);
        assertTrue(AppStart.screen(), shownPage(current()).findViewById(R.id.priceBalance) != null);
    }

    /** The page the home's pager shows. */
    private static View shownPage(Activity main) {
        ViewGroup pager = main.findViewById(R.id.viewPager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /** A tap on the home's barcode page shows the member barcode; a long press on its number copies it and shows the copy message over it. */
    @Test
    public void barcodePageShowsTheMemberBarcode() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        runUntil(a -> main.findViewById(R.id.barcode_layout) != null);
        main.findViewById(R.id.barcode_layout).performClick();
        MemberBarcodeFragment barcode = await(MemberBarcodeFragment.class);
        assertTrue(texts(barcode.getView()), texts(barcode.getView()).contains("2900  0000  0001  1"));
        // PayPay is not linked, so pay_pay_layout is hidden and with it the PayPay button
        assertFalse(barcode.getView().findViewById(R.id.pay_pay_button).isShown());
        assertTrue(((TextView) barcode.getView().findViewById(android.R.id.closeButton)).getText().length() > 0);

        barcode.getView().findViewById(R.id.barcodeNoBottom).performLongClick();
        SnackbarFragment copied = await(SnackbarFragment.class);
        String message = copied.getString(R.string.barcode_copy_snackbar_text);
        runUntil(a -> texts(copied.getView()).contains(message));
        assertTrue(AppStart.screen(), texts(copied.getView()).contains(message));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2900000000011", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppStart.await(a -> !shows(a, "SnackbarFragment"));
        assertTrue(AppStart.screen(), shows(current(), "MemberBarcodeFragment"));
    }

    /** Once closed, the lottery achievement popup stays closed when the member leaves the home by the footer and comes back. */
    @Test
    public void achievementPopupShowsOnce() {
        AppStart.startAsMember();
        // The tab bar ignores a second tap within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.couponTab);
        AppStart.await(a -> shows(a, "CouponListFragment"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.mySevenTab);
        AppStart.await(a -> shows(a, "MySevenFragment") && !shows(a, "CouponListFragment"));
        MySevenFragment home = await(MySevenFragment.class);
        runUntil(a -> shows(a, "GokoichiAchieveFragment") || texts(home.getView()).contains("スイーツ3個で抽選"));
        assertFalse(AppStart.screen(), shows(current(), "GokoichiAchieveFragment"));
    }

    /** Back from the badge list opened by the home's apps button, the home reads member info again and shows the button again. */
    @Test
    public void appsButtonComesBackAfterTheBadgeList() {
        AppStart.startAsMember();
        MySevenFragment home = await(MySevenFragment.class);
        runUntil(a -> texts(home.getView()).contains("会員限定のお知らせ"));
        home.getView().findViewById(R.id.apps).performClick();
        await(jp.co.sellalix.app.fragment.myseven.badge.BadgeListFragment.class).getActivity().finish();
        // The system hands the badge list's result back; Screens.returnResult would match the achievement popup's earlier modal intent.
        home.onActivityResult(103, android.app.Activity.RESULT_CANCELED, null);
        runUntil(a -> home.getView().findViewById(R.id.apps).isShown());
        assertTrue(AppStart.screen(), home.getView().findViewById(R.id.apps).isShown());
    }

    /** A guest's home offers the badges' about page by a worded link. */
    @Test
    public void guestHomeOpensTheBadgesAboutPage() {
        AppStart.startAsGuest();
        TextView about = (TextView) await(GuestFragment.class).getView().findViewById(R.id.badgeAbout);
        assertTrue(about.isShown() && about.getText().length() > 0);
        about.performClick();
        String url = await(WebViewFragment.class).getArguments().getString("url");
        assertTrue(url, url.endsWith("/web/sejapp_about_badge.html"));
    }
}
